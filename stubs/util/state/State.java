/* Stand-in for the game engine library (see README). */
package util.state;

import game.Game;
import java.util.Arrays;

/**
 * A position: what stands on each site, whose turn it is, and the players' standing.
 */
public class State
{
	private Game game;
	private int[] what;
	private int mover;
	private int next;
	private int prev;
	private int[] playerToAgent;
	private double[] ranking;
	private boolean[] active;

	public State(final Game game)
	{
		initialise(game);
	}

	public State(final State other)
	{
		game = other.game;
		what = other.what.clone();
		mover = other.mover;
		next = other.next;
		prev = other.prev;
		playerToAgent = other.playerToAgent.clone();
		ranking = other.ranking.clone();
		active = other.active.clone();
	}

	/**
	 * Empties the board and gives the first turn to player 1.
	 */
	public void initialise(final Game g)
	{
		game = g;
		final int n = g.players().count();
		what = new int[g.board() == null ? 0 : g.board().numSites()];
		mover = 1;
		next = n > 1 ? 2 : 1;
		prev = n;
		playerToAgent = new int[n + 1];
		for (int p = 0; p <= n; p++)
			playerToAgent[p] = p;
		ranking = new double[n + 1];
		active = new boolean[n + 1];
		Arrays.fill(active, true);
	}

	public int what(final int site)
	{
		return what[site];
	}

	public void setWhat(final int site, final int value)
	{
		what[site] = value;
	}

	/**
	 * @return How many pieces the player owns on the board.
	 */
	public int count(final int player)
	{
		int count = 0;
		for (final int w : what)
			if (w != 0 && game.owner(w) == player)
				count++;
		return count;
	}

	public int mover()
	{
		return mover;
	}

	public int next()
	{
		return next;
	}

	public int prev()
	{
		return prev;
	}

	public void setMover(final int player)
	{
		mover = player;
	}

	public void setNext(final int player)
	{
		next = player;
	}

	public void setPrev(final int player)
	{
		prev = player;
	}

	/**
	 * @return The agent (seat) that plays the given player's role.
	 */
	public int playerToAgent(final int player)
	{
		return playerToAgent[player];
	}

	/**
	 * Exchanges the agents of players 1 and 2.
	 */
	public void swapPlayers()
	{
		final int agent = playerToAgent[1];
		playerToAgent[1] = playerToAgent[2];
		playerToAgent[2] = agent;
	}

	public double[] ranking()
	{
		return ranking;
	}

	public boolean active(final int player)
	{
		return active[player];
	}

	public void setActive(final int player, final boolean value)
	{
		active[player] = value;
	}

	public int numActive()
	{
		int count = 0;
		for (int p = 1; p < active.length; p++)
			if (active[p])
				count++;
		return count;
	}

	public int numWinners()
	{
		int count = 0;
		for (int p = 1; p < ranking.length; p++)
			if (ranking[p] == 1)
				count++;
		return count;
	}

	/**
	 * @return A key of the board and the player to move, for repetition checks.
	 */
	public String positionKey()
	{
		return mover + Arrays.toString(what);
	}
}

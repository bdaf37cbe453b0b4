/* Stand-in for the game engine library (see README). */
package util;

import game.Game;
import game.equipment.container.board.Board;
import java.util.ArrayList;
import java.util.List;
import org.apache.commons.rng.RestorableUniformRandomProvider;
import org.apache.commons.rng.core.source64.SplitMix64;
import util.model.Model;
import util.state.State;

/**
 * A game being played: the game, its trial, and the random source; for a match, the match and its games so far.
 */
public class Context
{
	private Game game;
	private final Game match;
	private Trial trial;
	private final Trial trialMatch;
	private int instanceIndex = 0;
	private final SplitMix64 rng;
	private final Model model = new Model();

	public Context(final Game game, final Trial trial)
	{
		match = game.hasMatches() ? game : null;
		this.game = match == null ? game : match.instances()[0].getGame();
		this.trial = trial;
		trialMatch = match == null ? null : new Trial(game);
		rng = new SplitMix64(Long.valueOf(System.nanoTime()));
	}

	/**
	 * A copy whose moves do not touch the original.
	 */
	public Context(final Context other)
	{
		game = other.game;
		match = other.match;
		trial = new Trial(other.trial);
		trialMatch = other.trialMatch;
		instanceIndex = other.instanceIndex;
		rng = new SplitMix64(Long.valueOf(0));
		rng.restoreState(other.rng.saveState());
	}

	public Game game()
	{
		return game;
	}

	public Trial trial()
	{
		return trial;
	}

	public State state()
	{
		return trial.state();
	}

	public RestorableUniformRandomProvider rng()
	{
		return rng;
	}

	/**
	 * @return The state holding what stands on the board's sites.
	 */
	public State containerState(final int container)
	{
		return trial.state();
	}

	public Board board()
	{
		return game.board();
	}

	public Model model()
	{
		return model;
	}

	public Game match()
	{
		return match;
	}

	public Trial trialMatch()
	{
		return trialMatch;
	}

	public int instanceIndex()
	{
		return instanceIndex;
	}

	/**
	 * Keeps the finished game and starts the next game of the match.
	 *
	 * @return False when the finished game was the last one.
	 */
	public boolean nextInstance()
	{
		trialMatch.getTrials().add(trial);
		if (instanceIndex + 1 >= match.instances().length)
			return false;
		instanceIndex++;
		game = match.instances()[instanceIndex].getGame();
		trial = new Trial(game);
		game.start(this);
		return true;
	}

	/**
	 * @return The player numbers from 0 (no player) to the number of players.
	 */
	public List<Integer> players()
	{
		final List<Integer> players = new ArrayList<Integer>();
		for (int p = 0; p <= game.players().count(); p++)
			players.add(Integer.valueOf(p));
		return players;
	}
}

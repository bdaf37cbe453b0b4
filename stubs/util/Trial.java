/* Stand-in for the game engine library (see README). */
package util;

import game.Game;
import game.rules.play.moves.Moves;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import org.apache.commons.rng.core.RandomProviderDefaultState;
import util.state.State;

/**
 * The record of one game: its moves, its position and, once over, its result.
 */
public class Trial
{
	private final List<Move> moves = new ArrayList<Move>();
	private final List<String> positions = new ArrayList<String>();
	private final List<Trial> trials = new ArrayList<Trial>();
	private State state;
	private Integer status = null;
	private int numInitPlace = 0;
	private Moves legalMoves = null;
	/** For a game of a match: the match's record, shared by the match's contexts on this trial. */
	Trial matchRecord = null;

	public Trial(final Game game)
	{
		state = new State(game);
	}

	public Trial(final Trial other)
	{
		moves.addAll(other.moves);
		positions.addAll(other.positions);
		state = new State(other.state);
		status = other.status;
		numInitPlace = other.numInitPlace;
		trials.addAll(other.trials);
	}

	public List<Move> moves()
	{
		return moves;
	}

	/**
	 * @return The positions reached so far, for repetition checks.
	 */
	public List<String> positions()
	{
		return positions;
	}

	public State state()
	{
		return state;
	}

	public boolean over()
	{
		return status != null;
	}

	/**
	 * @return The winning player, 0 for a draw.
	 */
	public int status()
	{
		// Here status() gives the winner as an int and throws NullPointerException while the game
		// is not over, unlike the library, whose status() returns a Status object, or null until
		// the game ends.
		return status.intValue();
	}

	public void setStatus(final Integer winner)
	{
		status = winner;
	}

	/**
	 * Clears the moves and result and takes a copy of the given state.
	 */
	public void reset(final Game game, final State reference)
	{
		moves.clear();
		positions.clear();
		state = new State(reference);
		status = null;
		numInitPlace = 0;
		legalMoves = null;
	}

	/**
	 * @return Where the game being played starts in the moves: a match's trial holds the moves of its finished games
	 *         first.
	 */
	public int matchStart()
	{
		return matchRecord == null ? 0 : matchRecord.trials.stream().mapToInt(Trial::numMoves).sum();
	}

	public int numMoves()
	{
		return moves.size();
	}

	public int numInitPlace()
	{
		return numInitPlace;
	}

	public void setNumInitPlace(final int num)
	{
		numInitPlace = num;
	}

	public Moves legalMoves()
	{
		return legalMoves;
	}

	public void setLegalMoves(final Moves legal)
	{
		legalMoves = legal;
	}

	public void clearLegalMoves()
	{
		legalMoves = null;
	}

	/**
	 * @return The finished games of a match.
	 */
	public List<Trial> getTrials()
	{
		return trials;
	}

	public Trial getTrial(final int i)
	{
		return trials.get(i);
	}

	/**
	 * @return The trial as text: game path, options, RNG state, moves (of the game being played) and rankings, one a
	 *         line.
	 */
	public String convertTrialToString(final String ludPath, final List<String> options, final RandomProviderDefaultState rngState)
	{
		final StringBuilder sb = new StringBuilder("game=" + ludPath + "\nSTART GAME OPTIONS\n");
		for (final String option : options)
			sb.append(option + "\n");
		sb.append("END GAME OPTIONS\n");
		if (rngState != null)
		{
			final List<String> bytes = new ArrayList<String>();
			for (final byte b : rngState.getState())
				bytes.add(String.valueOf(b));
			sb.append("RNG internal state=" + String.join(",", bytes) + "\n");
		}
		for (final Move move : moves.subList(matchStart(), moves.size()))
			sb.append("Move=" + move + "\n");
		final List<String> ranks = new ArrayList<String>();
		for (final double rank : state.ranking())
			ranks.add(String.valueOf(rank));
		return sb.append("rankings=" + String.join(",", ranks) + "\n").toString();
	}

	public void saveTrialToTextFile(final File file, final String ludPath, final List<String> options, final RandomProviderDefaultState rngState) throws IOException
	{
		try (final PrintWriter writer = new PrintWriter(file))
		{
			writer.print(convertTrialToString(ludPath, options, rngState));
		}
	}
}

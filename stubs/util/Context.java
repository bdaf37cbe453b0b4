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
 * A match's contexts on the same trial share its record, so a move made through one is seen by all.
 */
public class Context
{
	private final Game game;
	private final Game match;
	private final Trial trial;
	private final SplitMix64 rng;
	private final Model model = new Model();

	/**
	 * A context of the game, or of the match that the game is an instance of.
	 */
	public Context(final Game game, final Trial trial)
	{
		match = game.hasMatches() ? game : game.match();
		this.game = game;
		this.trial = trial;
		if (match != null && trial.matchRecord == null)
			trial.matchRecord = new Trial(match);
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
		if (match != null)
			trial.matchRecord = new Trial(other.trial.matchRecord);
		rng = new SplitMix64(Long.valueOf(0));
		rng.restoreState(other.rng.saveState());
	}

	/**
	 * @return The game, or the match's game being played.
	 */
	public Game game()
	{
		return match == null ? game : match.instances()[instanceIndex()].getGame();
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
		// The container number is ignored here, so every container gets the trial's one whole
		// state. The engine's Context instead returns the state of the container with that number.
		return trial.state();
	}

	public Board board()
	{
		return game().board();
	}

	public Model model()
	{
		return model;
	}

	public Game match()
	{
		return match;
	}

	/**
	 * @return The match's record: its finished games, before the one being played, in getTrials().
	 */
	public Trial trialMatch()
	{
		return trial.matchRecord;
	}

	public int instanceIndex()
	{
		return trial.matchRecord.getTrials().size();
	}

	/**
	 * Keeps the finished game and starts the next game of the match in the same trial, after the match's moves so far.
	 *
	 * @return False when the finished game was the last one.
	 */
	public boolean nextInstance()
	{
		if (instanceIndex() + 1 >= match.instances().length)
			return false;
		final List<Move> played = new ArrayList<Move>(trial.moves());
		final Trial done = new Trial(trial);
		done.moves().subList(0, trial.matchStart()).clear();
		trial.matchRecord.getTrials().add(done);
		game().place(this);
		trial.moves().addAll(0, played);
		trial.setNumInitPlace(trial.numMoves());
		return true;
	}

	/**
	 * @return The player numbers from 0 (no player) to the number of players.
	 */
	public List<Integer> players()
	{
		final List<Integer> players = new ArrayList<Integer>();
		for (int p = 0; p <= game().players().count(); p++)
			players.add(Integer.valueOf(p));
		return players;
	}
}

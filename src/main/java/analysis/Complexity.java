/*
 * Measures a game by random playouts and reports averages of decisions, branching factor, player
 * switches and an estimated game-tree size. The three public methods all return the same full
 * figure map from estimate(); they differ only in whether they take a description path, which
 * compile() loads and compiles, or a game already built. Each playout starts a fresh Context,
 * picks uniformly among the legal moves until the trial is over or no move is left, and adds its
 * counts to totals shared across the run.
 */
package analysis;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import game.Game;
import gnu.trove.map.hash.TObjectDoubleHashMap;
import main.FileHandling;
import main.GameOptions;
import util.Context;
import util.Move;
import util.Trial;

/**
 * Estimates of branching factor, game length and game-tree complexity from random playouts.
 */
public class Complexity
{
	/** @return Branching factor figures of the game at ludPath (resource or file) with the given options. */
	public static TObjectDoubleHashMap<String> estimateBranchingFactor(final String ludPath, final GameOptions options, final double secs)
	{
		// Compiles first, so compile errors and load failures surface here before any timing
		// starts.
		return estimate(compile(ludPath, options), secs);
	}

	/** @return Game length figures of the given game. */
	public static TObjectDoubleHashMap<String> estimateGameLength(final Game game, final double secs)
	{
		return estimate(game, secs);
	}

	/** @return Game-tree complexity figures of the game at ludPath with the given options. */
	public static TObjectDoubleHashMap<String> estimateGameTreeComplexity(final String ludPath, final GameOptions options, final double secs)
	{
		return estimate(compile(ludPath, options), secs);
	}

	/** @return The game at ludPath, a file path or a resource path containing /lud/, compiled with options (null = defaults). */
	public static Game compile(final String ludPath, final GameOptions options)
	{
		try
		{
			// An existing file on disk wins; otherwise the path is cut back to its "/lud/" part
			// and read as a classpath resource, so the same game path works whether or not the
			// game files are present on disk.
			final String desc = new File(ludPath).exists() ? FileHandling.loadGameDescriptionFromFile(ludPath)
					: new String(Complexity.class.getResourceAsStream(ludPath.substring(ludPath.indexOf("/lud/"))).readAllBytes(), StandardCharsets.UTF_8);
			return compiler.Compiler.getCompiler().compileWithOptions(desc, options, false);
		}
		catch (final IOException e)
		{
			// The I/O failure is rethrown unchecked so that callers of the estimate methods need
			// not declare IOException.
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * Plays random trials for at least one trial and about secs seconds; all figures exclude the start placements.
	 */
	static TObjectDoubleHashMap<String> estimate(final Game game, final double secs)
	{
		// The deadline is checked only after each trial ends, so a run can overshoot secs by up to
		// one whole trial.
		final long end = System.currentTimeMillis() + (long) (secs * 1000);
		// Running totals: decisions and moves feed the state branching factor, trialBranching is a
		// sum of per-trial averages, and switches counts mover changes.
		double decisions = 0, trialBranching = 0, moves = 0, switches = 0;
		int trials = 0;
		// The do-while always plays at least one trial, even when secs is zero or negative.
		do
		{
			final Context context = new Context(game, new Trial(game));
			game.start(context);
			// Moves are generated and applied through the game the context holds, which is the one
			// the trial is played on.
			final Game played = context.game();
			int n = 0;
			double sum = 0;
			// A trial also ends when it is not over but no legal move is left.
			while (!context.trial().over() && !played.moves(context).moves().isEmpty())
			{
				final List<Move> legal = played.moves(context).moves();
				final int mover = context.state().mover();
				// Every legal move counts toward the branching total, whichever one is then
				// played.
				sum += legal.size();
				n++;
				played.apply(context, legal.get(ThreadLocalRandom.current().nextInt(legal.size())));
				// A switch is counted when the mover after the move differs from the mover before
				// it.
				if (context.state().mover() != mover)
					switches++;
			}
			decisions += n;
			moves += sum;
			// Example: one trial with decisions of 10 and 20 moves averages 15 and another with a
			// single 3-move decision averages 3, so Avg Trial Branching Factor is (15 + 3) / 2 = 9
			// while Avg State Branching Factor is 33 / 3 = 11.
			trialBranching += sum / n;
			trials++;
		}
		while (System.currentTimeMillis() < end);
		final TObjectDoubleHashMap<String> results = new TObjectDoubleHashMap<String>();
		results.put("Avg Num Decisions", decisions / trials);
		results.put("Avg Trial Branching Factor", trialBranching / trials);
		results.put("Avg State Branching Factor", moves / decisions);
		results.put("Avg Num Player Switches", switches / trials);
		// log10 of b^d equals d times log10 b, so this is the power of ten of the tree size; for
		// an average of 40 decisions at branching 10 it gives 40.
		results.put("Estimated Complexity Power", decisions / trials * Math.log10(trialBranching / trials));
		results.put("Num Trials", trials);
		return results;
	}
}

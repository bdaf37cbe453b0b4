/*
 * Runs one command-line request and turns its outcome into the process exit status. run checks the
 * arguments, resolves the game name against the listed games and compiles it once, then prints
 * either the three estimates or the playout rate.
 */
package player;

import analysis.Complexity;
import game.Game;

/**
 * Command-line tools: list the games, time random playouts, estimate complexity.
 */
public class PlayerCLI
{
	/**
	 * Runs the command given by args and exits with its status.
	 */
	public static void runCommand(final String[] args)
	{
		System.exit(run(args));
	}

	/** @return 0 when the command ran, 1 for a usage error or an unknown game. */
	static int run(final String[] args)
	{
		if (args.length == 1 && args[0].equals("--list-games"))
		{
			for (final String game : GameLoader.listGames())
				System.out.println(game);
			return 0;
		}
		// Accepted forms are --time-playouts G, --estimate G and --estimate G S, where S is digits
		// with an optional fraction, so the later parseDouble cannot fail.
		if (!(args.length == 2 && args[0].equals("--time-playouts") || (args.length == 2 || args.length == 3 && args[2].matches("\\d+(\\.\\d+)?")) && args[0].equals("--estimate")))
		{
			System.out.println("Usage: --list-games | --time-playouts GAME | --estimate GAME [seconds]");
			return 1;
		}
		String path = null;
		// A name matches a listed path exactly or as its final file, so Chess finds a path ending
		// /Chess.lud; when several match, the last one listed wins.
		for (final String game : GameLoader.listGames())
			if (game.equals(args[1]) || game.endsWith("/" + args[1] + ".lud"))
				path = game;
		if (path == null)
		{
			System.out.println("Unknown game: " + args[1]);
			return 1;
		}
		final Game game = Complexity.compile(path, null);
		if (game.isDeductionPuzzle())
		{
			System.out.println("Random playouts are disabled for deduction puzzles.");
			return 1;
		}
		if (args[0].equals("--estimate"))
		{
			final double secs = args.length == 3 ? Double.parseDouble(args[2]) : 10;
			System.out.println("Branching factor: " + Complexity.estimateBranchingFactor(path, null, secs));
			System.out.println("Game length: " + Complexity.estimateGameLength(game, secs));
			System.out.println("Game tree complexity: " + Complexity.estimateGameTreeComplexity(path, null, secs));
			return 0;
		}
		System.out.println(Referee.timeRandomPlayouts(game, 3) + " random playouts/s.");
		return 0;
	}
}

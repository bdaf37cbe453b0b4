/* Stand-in for the game engine library (see README). */
package util;

import game.Game;
import java.util.HashMap;
import java.util.Map;

/**
 * An agent that chooses moves.
 */
public abstract class AI
{
	public String friendlyName = "AI";
	protected int player = 0;
	private Game initialisedGame = null;
	/** Set to make a search in progress return at once. */
	public volatile boolean wantsInterrupt = false;
	protected final Map<Move, Double> distribution = new HashMap<Move, Double>();

	/**
	 * @return The chosen move for the mover of the given context.
	 */
	public abstract Move selectAction(Game game, Context context, double maxSeconds, int maxIterations, int maxDepth);

	public void initAI(final Game game, final int playerID)
	{
		player = playerID;
	}

	/**
	 * Initialises the AI when the game or the player has changed.
	 */
	public void initIfNeeded(final Game game, final int playerID)
	{
		if (game != initialisedGame || playerID != player)
		{
			initAI(game, playerID);
			initialisedGame = game;
		}
	}

	public boolean supportsGame(final Game game)
	{
		return !game.isDeductionPuzzle();
	}

	/**
	 * @return The values the last search gave the moves.
	 */
	public Map<Move, Double> aiDistribution()
	{
		return distribution;
	}
}

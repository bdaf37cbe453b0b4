/*
 * Supplies an AI that ignores its time, iteration and depth limits and plays one legal move chosen
 * at random.
 */
package utils;

import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import game.Game;
import util.AI;
import util.Context;
import util.Move;

/**
 * Plays a uniformly random legal move.
 */
public class RandomAI extends AI
{
	public RandomAI()
	{
		friendlyName = "Random";
	}

	@Override
	public Move selectAction(final Game game, final Context context, final double maxSeconds, final int maxIterations, final int maxDepth)
	{
		final List<Move> moves = game.moves(context).moves();
		// Every legal move has the same chance; an empty move list makes nextInt(0) throw
		// IllegalArgumentException.
		return moves.get(ThreadLocalRandom.current().nextInt(moves.size()));
	}
}

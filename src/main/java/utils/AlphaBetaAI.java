/*
 * Picks a move by searching one level deeper each round. Every round scores each root move,
 * reorders the root moves best first for the next round and publishes the scores in
 * aiDistribution. Searching stops at the deadline or an interrupt, when the tree has been searched
 * to its end, or when a win or loss is proven.
 */
package utils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import game.Game;
import util.AI;
import util.Context;
import util.Move;
import util.Trial;

/**
 * Iterative deepening alpha-beta search for the mover: a finished trial scores +1 win, -1 loss, 0 draw
 * (relative to the mover at the root), an unfinished leaf a small material difference.
 */
public class AlphaBetaAI extends AI
{
	private int me;
	private long deadline;
	private boolean stop;
	private boolean cut;

	public AlphaBetaAI()
	{
		friendlyName = "Alpha-Beta";
	}

	@Override
	public Move selectAction(final Game game, final Context context, final double maxSeconds, final int maxIterations, final int maxDepth)
	{
		me = context.state().mover();
		deadline = System.currentTimeMillis() + (long) (maxSeconds * 1000);
		stop = false;
		final List<Move> order = new ArrayList<Move>(game.moves(context).moves());
		aiDistribution().clear();
		// A maxDepth of 0 or less means no depth limit.
		for (int depth = 1; maxDepth <= 0 || depth <= maxDepth; depth++)
		{
			cut = false;
			final Map<Move, Double> values = new HashMap<Move, Double>();
			for (final Move m : order)
				values.put(m, value(game, after(game, context, m), depth - 1, -2, 2));
			// A round cut short is discarded, so the order from the last complete round, or the
			// legal order, decides.
			if (stop)
				break;
			order.sort(Comparator.comparingDouble(m -> -values.get(m)));
			aiDistribution().clear();
			aiDistribution().putAll(values);
			// When cut is false no leaf hit the depth limit, so deeper rounds would give the same
			// values.
			if (!cut || Math.abs(values.get(order.get(0))) == 1)
				break;
		}
		return order.get(0);
	}

	private double value(final Game game, final Context context, final int depth, final double a, final double b)
	{
		final Trial trial = context.trial();
		if (trial.over())
			return trial.status() == me ? 1 : trial.status() == 0 ? 0 : -1;
		if (depth == 0)
		{
			cut = true;
			double material = 0;
			for (int p = 1; p <= game.players().count(); p++)
				material += (p == me ? 0.001 : -0.001) * context.state().count(p);
			return material;
		}
		stop |= wantsInterrupt || System.currentTimeMillis() > deadline;
		if (stop)
			return 0;
		// Max and min nodes follow whoever is to move, so turns that do not alternate are still
		// handled.
		final boolean max = context.state().mover() == me;
		double alpha = a;
		double beta = b;
		double best = max ? -2 : 2;
		for (final Move m : game.moves(context).moves())
		{
			final double v = value(game, after(game, context, m), depth - 1, alpha, beta);
			best = max ? Math.max(best, v) : Math.min(best, v);
			if (max)
				alpha = Math.max(alpha, v);
			else
				beta = Math.min(beta, v);
			if (alpha >= beta)
				break;
		}
		return best;
	}

	private static Context after(final Game game, final Context context, final Move move)
	{
		final Context next = new Context(context);
		game.apply(next, move);
		return next;
	}
}

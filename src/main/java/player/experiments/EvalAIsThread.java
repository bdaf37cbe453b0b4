/*
 * Runs an AI-versus-AI evaluation off the event thread. construct builds the thread from the
 * referee, the agent list and the app; run plays every game itself and then posts the report to
 * the event thread. Results are tallied per player seat, not per AI.
 */
package player.experiments;

import java.awt.EventQueue;
import java.util.List;

import game.Game;
import mainView.MainView;
import mainView.dialog.EvaluationDialog;
import player.PlayerApp;
import player.Referee;
import player.Settings;
import util.AI;
import util.Context;
import util.Trial;
import utils.RandomAI;

/**
 * Plays EvaluationDialog.numGames() games between the assigned AIs (random for a slot without one) on copies of the
 * current game (a draw when no move is left; none for a deduction puzzle), then writes each player's wins, losses and
 * draws in the Analysis tab and pauses the agents.
 */
public class EvalAIsThread extends Thread
{
	private final Referee ref;
	private final List<AI> ais;
	private final PlayerApp app;

	private EvalAIsThread(final Referee ref, final List<AI> ais, final PlayerApp app)
	{
		this.ref = ref;
		this.ais = ais;
		this.app = app;
		// As a daemon thread, a running evaluation does not keep the JVM alive.
		setDaemon(true);
	}

	/** @return The evaluation thread, not started. */
	public static EvalAIsThread construct(final Referee ref, final List<AI> ais, final PlayerApp app)
	{
		return new EvalAIsThread(ref, ais, app);
	}

	@Override
	public void run()
	{
		final Game game = ref.context.game();
		final int players = game.players().count();
		final int[][] results = new int[players + 1][3];
		// One random AI is shared by every empty slot.
		final AI random = new RandomAI();
		final int numGames = EvaluationDialog.numGames();
		if (game.isDeductionPuzzle())
		{
			EventQueue.invokeLater(() ->
			{
				app.view().addText(2, "Evaluate AI vs. AI is disabled for deduction puzzles.\n");
				app.setAgentsPaused(true);
			});
			return;
		}
		for (int i = 0; i < numGames; i++)
		{
			final Context context = new Context(game, new Trial(game));
			game.start(context);
			// A position with no legal moves ends the game even when the trial is not over, and it
			// is then counted as a draw.
			while (!context.trial().over() && !game.moves(context).moves().isEmpty())
			{
				final int agent = context.state().playerToAgent(context.state().mover());
				// Slots are looked up by agent number, the same index that Settings.aiSearchTime
				// uses.
				final AI ai = ais.get(agent) == null ? random : ais.get(agent);
				ai.initIfNeeded(game, context.state().mover());
				// The AI gets a copy of the context, so only the move it returns changes the game
				// being played.
				game.apply(context, ai.selectAction(game, new Context(context), Settings.aiSearchTime[agent], -1, -1));
			}
			final int winner = context.trial().over() ? context.trial().status() : 0;
			for (int p = 1; p <= players; p++)
				results[p][winner == p ? 0 : winner == 0 ? 2 : 1]++;
		}
		// The view is touched only on the event thread, after all the games have finished.
		EventQueue.invokeLater(() ->
		{
			app.view().addText(2, "Evaluation over " + numGames + " games:\n");
			for (int p = 1; p <= players; p++)
				app.view().addText(2, MainView.playerNames[p] + ": " + results[p][0] + " wins, " + results[p][1] + " losses, "
						+ results[p][2] + " draws.\n");
			app.setAgentsPaused(true);
		});
	}
}

/*
 * Owns the live context and applies every move, checking it against the game's own legal list
 * before updating the view, forwarding it and chaining the next AI search. Searches run on daemon
 * threads against a copy of the context and hand their move back to the event thread, where a
 * counter drops results made stale by interruptAI or a newer search. gameOverTasks runs after
 * every applied move but acts once per finished trial.
 */
package player;

import java.awt.EventQueue;
import java.util.Collections;
import java.util.List;

import game.Game;
import game.Instance;
import game.rules.Phase;
import main.SettingsGeneral;
import main.SettingsNetwork;
import mainView.MainView;
import network.DatabaseFunctions;
import network.LudiiServerSocket;
import util.AI;
import util.Context;
import util.Move;
import util.Trial;

/**
 * Mediates between the game, the view and the agents: every new move, whoever made it, is applied here.
 */
public class Referee
{
	/** The current game, trial and state. */
	public Context context;

	private final PlayerApp app;

	/** Counts searches and interrupts; a search's move is applied only if the count is unchanged. */
	private volatile int search = 0;

	/** AI of the last finished search. */
	private AI lastAI = null;

	/** The trial whose end has been handled, until a move leaves a trial running. */
	private Trial reported = null;

	public Referee(final PlayerApp app)
	{
		this.app = app;
	}

	public Context getContext()
	{
		return context;
	}

	/** Sets the context; a match's title names its game being played. */
	public void setContext(final Context context)
	{
		this.context = context;
		if (context.match() != null)
			app.frame().setTitle(app.getFrameTitle(context.match()));
	}

	public Trial trial()
	{
		return context.trial();
	}

	/** Makes a new context for the game, not yet started, with the swap and no-repetition rules as ticked. */
	public void setGame(final Game game, final String full, final String user)
	{
		context = new Context(game, new Trial(game));
		// For a match the rules are set on every instance's game, so each game of the match plays
		// with the ticked settings.
		if (!game.hasMatches())
			applyRules(game);
		else
			for (final Instance instance : game.instances())
				applyRules(instance.getGame());
	}

	private static void applyRules(final Game game)
	{
		for (final Phase phase : game.rules().phases())
		{
			phase.play().setSwap(Settings.swapRule);
			phase.play().setNoRepetition(Settings.noRepetition);
		}
	}

	/** @return The AI of the last finished search. */
	public AI lastAI()
	{
		return lastAI;
	}

	/** Stops any AI search in progress; its move is never applied. */
	public void interruptAI()
	{
		// Bumping the counter makes a pending result fail its id check even if the AI ignores the
		// interrupt flag.
		search++;
		for (final AI ai : app.aiPlayers())
			if (ai != null)
				ai.wantsInterrupt = true;
	}

	/** Clears every AI slot when the game is a deduction puzzle. */
	public void checkIfAgentsAllowed(final List<AI> ais)
	{
		if (context.game().isDeductionPuzzle())
			Collections.fill(ais, null);
	}

	/**
	 * Replays a recorded move (the equal legal move if there is one) and lists it; show updates the status; then the
	 * game-over steps. A start placement that the game's start has made already (as in a match's later games) is skipped.
	 */
	public void makeSavedMove(final Move move, final boolean show)
	{
		final Trial trial = context.trial();
		// This applies only while the trial holds nothing but start placements: the move is
		// skipped when the moves since the match start already contain an equal one.
		if (trial.numMoves() == trial.numInitPlace() && trial.moves().subList(trial.matchStart(), trial.numMoves()).contains(move))
			return;
		final Move legal = legal(move);
		// The game's own equal move is preferred so that the applied object is one the rules
		// generated; a recorded move with no legal equal is applied as read.
		context.game().apply(context, legal == null ? move : legal);
		app.view().updateMovePanel(context, trial.numMoves() - 1);
		if (show)
			app.view().updateStatusPanel(context.game(), trial, context.state().mover());
		gameOverTasks();
	}

	/**
	 * Applies a new move of a click, an AI, a random choice or a network peer, and starts the next AI search.
	 * @param remote Whether the move came from a peer, so is not sent back.
	 * @return Whether the move was legal and, unless remote, on this side's turn (and so applied).
	 */
	public boolean applyMove(final Move move, final boolean remote)
	{
		final Move legal = legal(move);
		// A remote move skips the turn check; a local move made off this side's turn is refused.
		if (legal == null || !remote && !localTurn())
			return false;
		context.game().apply(context, legal);
		showMove();
		// Peer moves are not sent, so a move is never echoed back to its sender.
		if (!remote)
			send(legal);
		gameOverTasks();
		app.setSavedTrial(null);
		app.updateMoveButtons();
		app.view().repaint();
		aiMove();
		return true;
	}

	/** Starts the mover's AI search on a background thread when the mover has an AI and agents are not paused. */
	public void aiMove()
	{
		final int mover = context.state().mover();
		final int agent = context.state().playerToAgent(mover);
		final AI ai = app.aiPlayers().get(agent);
		// The over check ends the chain of AI moves that each applyMove restarts.
		if (ai == null || app.agentsPaused() || context.trial().over())
			return;
		// On the event thread this id is compared with the counter; any later aiMove or
		// interruptAI changes the counter, and the result is dropped.
		final int id = ++search;
		final Game game = context.game();
		// The search works on its own copy, so it never reads the live context while the event
		// thread changes it.
		final Context copy = new Context(context);
		ai.wantsInterrupt = false;
		final Thread thread = new Thread(() ->
		{
			ai.initIfNeeded(game, mover);
			final Move move = ai.selectAction(game, copy, Settings.aiSearchTime[agent], -1, -1);
			EventQueue.invokeLater(() ->
			{
				if (id == search)
				{
					lastAI = ai;
					applyMove(move, false);
				}
			});
		});
		thread.setDaemon(true);
		thread.start();
	}

	/**
	 * Once per finished trial: game-over display, online rankings or database, tournament, next game of a match or
	 * the match results.
	 */
	public void gameOverTasks()
	{
		// A move that leaves the trial running clears the marker, so the next finished trial is
		// handled again.
		if (!context.trial().over())
		{
			reported = null;
			return;
		}
		if (context.trial() == reported)
			return;
		reported = context.trial();
		final MainView view = app.view();
		view.setGameOverDisplayed(Boolean.TRUE);
		// A failed send is written to the first text tab, and the remaining game-over steps still
		// run.
		try
		{
			if (SettingsNetwork.getActiveGameId() != 0)
				DatabaseFunctions.sendGameRankings(context.state().ranking());
			else if (SettingsNetwork.isSendGamesToDatabase() && app.canSendToDatabase)
			{
				DatabaseFunctions.sendGameToDatabase(app);
				app.canSendToDatabase = false;
			}
		}
		catch (final Exception e)
		{
			view.addText(0, "Could not send the game: " + e.getMessage() + "\n");
		}
		if (PlayerApp.tournament != null)
			PlayerApp.tournament.gameOver(app);
		if (context.match() == null)
			return;
		final boolean next = context.nextInstance();
		app.frame().setTitle(app.getFrameTitle(context.match()));
		if (next)
		{
			app.currentGameIndexForMatch++;
			view.setGameOverDisplayed(Boolean.FALSE);
			view.clearText(1);
			view.updateStatusPanel(context.game(), context.trial(), context.state().mover());
			app.updateMoveButtons();
			return;
		}
		view.updateMovePanel(context, context.trial().numMoves() - 1);
		// Index 0 counts draws and index p counts player p's wins, taken from the finished trial
		// plus the trials the match has stored.
		final int[] wins = new int[context.players().size()];
		wins[context.trial().status()]++;
		for (final Trial t : context.trialMatch().getTrials())
			wins[t.status()]++;
		String results = "Match over. Draws: " + wins[0] + "\n";
		for (int p = 1; p < wins.length; p++)
			results += MainView.playerNames[p] + " wins: " + wins[p] + "\n";
		view.addText(0, results);
	}

	/** @return Whether this side may move now: no network game, or the network player is to move. */
	public boolean localTurn()
	{
		// With no relay and no online game every turn is local; otherwise only turns whose mover's
		// agent is the network player number are local.
		return !SettingsGeneral.isSendRemoteMove() && SettingsNetwork.getActiveGameId() == 0
				|| SettingsNetwork.getNetworkPlayerNumber() == context.state().playerToAgent(context.state().mover());
	}

	/** Plays a random legal move as a click would. */
	public void randomMove()
	{
		final List<Move> legal = context.game().moves(context).moves();
		if (!legal.isEmpty())
			applyMove(legal.get(context.rng().nextInt(legal.size())), false);
	}

	/** @return Random playouts per second, played for 40 s on fresh copies of the game. */
	public int timeRandomPlayouts()
	{
		return timeRandomPlayouts(context.game(), 40);
	}

	/** @return Random playouts per second of the game, played for the given seconds. */
	static int timeRandomPlayouts(final Game game, final double secs)
	{
		final long start = System.nanoTime();
		long elapsed = 0;
		int playouts = 0;
		// The last playout may run past secs, so the rate uses the measured time: 120 playouts
		// over 3.0 s gives 40.
		while (elapsed < secs * 1e9)
		{
			final Context copy = new Context(game, new Trial(game));
			game.start(copy);
			game.playout(copy, null, 1.0, null, null, 0, -1, -1.f);
			playouts++;
			elapsed = System.nanoTime() - start;
		}
		return (int) (playouts * 1e9 / elapsed);
	}

	private Move legal(final Move move)
	{
		// Moves are matched by equals, and the list's own instance is returned.
		final List<Move> legal = context.game().moves(context).moves();
		final int i = legal.indexOf(move);
		return i < 0 ? null : legal.get(i);
	}

	private void showMove()
	{
		app.view().updateMovePanel(context, context.trial().numMoves() - 1);
		app.view().updateStatusPanel(context.game(), context.trial(), context.state().mover());
	}

	private void send(final Move move)
	{
		try
		{
			if (SettingsGeneral.isSendRemoteMove())
				LudiiServerSocket.sendMove(move);
			if (SettingsNetwork.getActiveGameId() != 0)
				DatabaseFunctions.sendMove(move);
		}
		catch (final Exception e)
		{
			app.view().addText(0, "Could not send the move: " + e.getMessage() + "\n");
		}
	}
}

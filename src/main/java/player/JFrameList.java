/*
 * Builds the main window with a fixed-order list of tool buttons whose actions step through the
 * game. The navigation buttons all call walk with a move count; walk stops the AI, keeps a copy of
 * the full trial in the app's saved trial the first time, clears the board and replays saved moves
 * up to the target, then refreshes the title, status, buttons and view.
 */
package player;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;

import mainView.button.ToolButton;
import mainView.dialog.SettingsDialog;
import util.Move;
import util.Trial;

/**
 * The main window, owning the tool buttons: Preferences, Go To Start, Previous Move, Play/Pause, Next Move, Go To End.
 */
public class JFrameList extends JFrame
{
	private static final long serialVersionUID = 1L;

	public List<ToolButton> buttons = new ArrayList<ToolButton>();

	public JFrameList(final String title, final PlayerApp app)
	{
		super(title);
		buttons.add(new ToolButton("Preferences", () -> SettingsDialog.createAndShowGUI(app, 1)));
		buttons.add(new ToolButton("Go To Start", () -> walk(app, 0)));
		buttons.add(new ToolButton("Previous Move", () ->
		{
			final Trial trial = app.ref().trial();
			// At the initial placements it steps back to matchStart() - 1; otherwise it goes one
			// move back.
			walk(app, trial.numMoves() == trial.numInitPlace() ? trial.matchStart() - 1 : trial.numMoves() - 1);
		}));
		buttons.add(new ToolButton("Play/Pause", () ->
		{
			// Toggling either pauses and interrupts the AI or unpauses it and asks it to move.
			app.setAgentsPaused(!app.agentsPaused());
			if (app.agentsPaused())
				app.ref().interruptAI();
			else
				app.ref().aiMove();
		}));
		buttons.add(new ToolButton("Next Move", () -> walk(app, app.ref().trial().numMoves() + 1)));
		buttons.add(new ToolButton("Go To End", () -> walk(app, Integer.MAX_VALUE)));
	}

	/**
	 * Shows the trial (a match's games one after another) after target moves, kept between the initial placements
	 * and the full trial, which is kept in the app's saved trial, replaying it from the start.
	 */
	private static void walk(final PlayerApp app, final int target)
	{
		final Referee ref = app.ref();
		ref.interruptAI();
		// The first walk copies the full trial, so moves after the shown position stay available
		// for Next Move and Go To End.
		if (app.savedTrial() == null)
			app.setSavedTrial(new Trial(ref.trial()));
		final List<Move> moves = app.savedTrial().moves();
		app.clearBoard();
		app.view().clearText(1);
		// The target is clamped: with 40 saved moves and an initial trial length of 2, MAX_VALUE
		// gives 40 and 0 gives 2.
		final int end = Math.max(ref.getContext().game().initialTrialLength(), Math.min(target, moves.size()));
		// Replays saved moves in order, starting from however many moves the trial holds after
		// clearBoard.
		for (int i = ref.trial().numMoves(); i < end; i++)
			ref.makeSavedMove(moves.get(i), true);
		if (ref.getContext().match() != null)
			app.frame().setTitle(app.getFrameTitle(ref.getContext().match()));
		app.view().clearText(0);
		app.view().setGameOverDisplayed(Boolean.FALSE);
		app.view().updateStatusPanel(ref.getContext().game(), ref.trial(), ref.trial().state().mover());
		app.calculateAgentPaused();
		app.updateMoveButtons();
		app.view().repaint();
	}
}

/*
 * Small non-modal dialog that edits a static game count with a spinner and starts the AI
 * evaluation through the app's menu handling. The count is kept between dialogs and read by
 * numGames().
 */
package mainView.dialog;

import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import player.PlayerApp;

/**
 * Sets the number of games of an AI evaluation and starts it.
 */
public class EvaluationDialog
{
	/**
	 * Static, so the last chosen count is kept and reused as the spinner's start value next time.
	 */
	private static int numGames = 10;

	/** Shows the dialog; its Evaluate button does what the "Evaluate AI vs. AI" menu item does. */
	public static void createAndShowGUI(final PlayerApp app)
	{
		final JDialog dialog = new JDialog(app.frame(), "Evaluation");
		// The spinner accepts 1 to 100000 in steps of 1.
		final JSpinner games = new JSpinner(new SpinnerNumberModel(numGames, 1, 100000, 1));
		games.addChangeListener(e -> numGames = ((Integer) games.getValue()).intValue());
		final JButton evaluate = new JButton("Evaluate");
		// Builds an action event whose source is a menu item with the same label and hands it to
		// the app's menu handler, so the evaluation starts exactly as it does from the menu.
		evaluate.addActionListener(e -> app.actionPerformed(new ActionEvent(new JMenuItem("Evaluate AI vs. AI"), ActionEvent.ACTION_PERFORMED, "")));
		final JPanel panel = new JPanel();
		panel.add(new JLabel("Number of games"));
		panel.add(games);
		panel.add(evaluate);
		dialog.add(panel);
		dialog.pack();
		dialog.setLocationRelativeTo(app.frame());
		dialog.setVisible(true);
	}

	/** @return The number of games an evaluation plays. */
	public static int numGames()
	{
		return numGames;
	}
}

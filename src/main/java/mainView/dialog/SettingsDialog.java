/*
 * Builds the Preferences dialog with tabs for this game's colours, the players' names, AI and
 * think times, and the puzzle settings. It keeps only one dialog open: opening a new one disposes
 * the previous one, held in a static field that the colour chooser and the OK button also use.
 * Colour choices go straight into SettingsColour and are applied at once. Player names and think
 * times are written only when OK is pressed. Puzzle settings are written on every change, and the
 * menu bar is then rebuilt.
 */
package mainView.dialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

import org.json.JSONObject;

import main.SettingsColour;
import main.SettingsGeneral;
import mainView.MainView;
import player.MainMenu;
import player.PlayerApp;
import player.Settings;

/**
 * Preferences: tab 0 colours of this game, tab 1 players (name, AI, think time), tab 2 puzzle options.
 */
public class SettingsDialog
{
	/**
	 * The labels shown in each player's AI combo box; a player's stored algorithm name is matched
	 * against these labels.
	 */
	private static final String[] AIS = { "Human", "Random", "Alpha-Beta", "From JSON", "From JAR" };
	private static final String[] BOARD = { "Board lines", "Board fill", "Dark cells" };
	/**
	 * Static, so the enabled state carries over to a players panel built later.
	 */
	private static boolean playerPanelEnabled = true;
	private static JPanel players;
	private static JDialog dialog;

	/** Shows the preferences dialog at the given tab. */
	public static void createAndShowGUI(final PlayerApp app, final int tab)
	{
		if (dialog != null)
			dialog.dispose();
		dialog = new JDialog(app.frame(), "Preferences");
		final JTabbedPane tabs = new JTabbedPane();
		tabs.addTab("Colours", colours(app));
		tabs.addTab("Players", players(app));
		tabs.addTab("Puzzle", puzzle(app));
		tabs.setSelectedIndex(tab);
		dialog.add(tabs);
		dialog.pack();
		dialog.setLocationRelativeTo(app.frame());
		dialog.setVisible(true);
	}

	/** Enables or disables the players' controls (off during an online game). */
	public static void setPlayerPanelEnabled(final boolean enabled)
	{
		playerPanelEnabled = enabled;
		// Before the first dialog there is no panel; the flag alone is stored and applied when the
		// panel is built.
		if (players != null)
			for (final Component c : players.getComponents())
				c.setEnabled(enabled);
	}

	private static JPanel colours(final PlayerApp app)
	{
		final JPanel panel = new JPanel(new GridLayout(0, 1));
		final String game = app.savedLudName();
		final int n = app.ref().context.game().players().count();
		// Slots 1 to n are players, and later slots map to board indices from 0; with two players,
		// slots 3, 4 and 5 become board indices 0, 1 and 2.
		for (int slot = 1; slot <= n + BOARD.length; slot++)
		{
			final boolean player = slot <= n;
			final int i = player ? slot : slot - n - 1;
			final JButton button = new JButton(player ? MainView.playerNames[slot] : BOARD[i]);
			button.addActionListener(e ->
			{
				// Stored colours are reread on every click, so each button starts from the latest
				// saved state.
				final Color[] stored = player ? SettingsColour.getGamePreferencePlayerColors(game) : SettingsColour.getGamePreferenceBoardColors(game);
				// The stored array is cloned so it is not changed if the chooser is cancelled;
				// only board colours can be null here, because player colours fall back to the
				// originals.
				final Color[] colours = stored == null ? new Color[7] : stored.clone();
				final Color c = JColorChooser.showDialog(dialog, button.getText(), colours[i] == null ? Color.WHITE : colours[i]);
				// Cancelling the chooser leaves every stored colour as it was.
				if (c == null)
					return;
				colours[i] = c;
				if (player)
					SettingsColour.setGamePreferencePlayerColors(game, colours);
				else
					SettingsColour.setGamePreferenceBoardColors(game, colours);
				// The new colours are applied to the running game first, and then the view is
				// repainted.
				app.loadGameSpecificPreference();
				app.view().repaint();
			});
			panel.add(button);
		}
		return panel;
	}

	private static JPanel players(final PlayerApp app)
	{
		final boolean puzzle = app.ref().context.game().isDeductionPuzzle();
		final int n = app.ref().context.game().players().count();
		// Arrays are sized n + 1 so they can be indexed by player number; index 0 is unused.
		final JTextField[] names = new JTextField[n + 1];
		final JSpinner[] times = new JSpinner[n + 1];
		players = new JPanel(new GridLayout(0, 3));
		players.add(new JLabel("Name"));
		players.add(new JLabel("AI"));
		players.add(new JLabel("Think time (s)"));
		for (int p = 1; p <= n; p++)
		{
			final int q = p;
			names[p] = new JTextField(MainView.playerNames[p]);
			final JComboBox<String> ai = new JComboBox<String>(AIS);
			ai.setSelectedItem(app.aiSelected[p].getJSONObject("AI").getString("algorithm"));
			ai.addActionListener(e ->
			{
				app.updateSelectedAI(new JSONObject().put("AI", new JSONObject().put("algorithm", ai.getSelectedItem())), q);
				// After the AI changes, the name field is refreshed from the shared names, which
				// the AI update may have changed.
				names[q].setText(MainView.playerNames[q]);
			});
			times[p] = new JSpinner(new SpinnerNumberModel(Settings.aiSearchTime[p], 0.0, 3600.0, 0.5));
			players.add(names[p]);
			// Puzzles show a fixed "Human" label in place of the AI choice.
			players.add(puzzle ? new JLabel("Human") : ai);
			players.add(times[p]);
		}
		// Applied after the panel is filled, so a new dialog keeps the enabled state set earlier.
		setPlayerPanelEnabled(playerPanelEnabled);
		final JButton ok = new JButton("OK");
		ok.addActionListener(e ->
		{
			for (int p = 1; p <= n; p++)
			{
				MainView.playerNames[p] = names[p].getText();
				// The spinner holds Double values because its model was built from doubles.
				Settings.aiSearchTime[p] = ((Double) times[p].getValue()).doubleValue();
			}
			// Names are backed up only while the player controls are enabled; otherwise the backup
			// keeps its earlier names.
			if (playerPanelEnabled)
				MainView.backupPlayerNames();
			dialog.dispose();
			app.view().repaint();
		});
		final JPanel panel = new JPanel(new BorderLayout());
		panel.add(players, BorderLayout.CENTER);
		panel.add(ok, BorderLayout.SOUTH);
		return panel;
	}

	private static JPanel puzzle(final PlayerApp app)
	{
		final JPanel panel = new JPanel(new GridLayout(0, 1));
		final JComboBox<String> selection = new JComboBox<String>(new String[] { "Dialog", "Cycle", "Automatic" });
		selection.setSelectedIndex(SettingsGeneral.getPuzzleDialogOption());
		final JCheckBox illegal = new JCheckBox("Illegal Moves Allowed", SettingsGeneral.isIllegalMovesValid());
		final JCheckBox values = new JCheckBox("Show Possible Values", SettingsGeneral.isShowCandidateValues());
		// One listener writes all three settings at once, so any single change saves the full
		// current state of the tab.
		final ActionListener update = e ->
		{
			SettingsGeneral.setPuzzleDialogOption(selection.getSelectedIndex());
			SettingsGeneral.setIllegalMovesValid(illegal.isSelected());
			SettingsGeneral.setShowCandidateValues(values.isSelected());
			// The menu bar is rebuilt so the menus show the new puzzle settings.
			app.frame().setJMenuBar(new MainMenu(app, app, app.ref(), app));
			app.view().repaint();
		};
		selection.addActionListener(update);
		illegal.addActionListener(update);
		values.addActionListener(update);
		panel.add(selection);
		panel.add(illegal);
		panel.add(values);
		return panel;
	}
}

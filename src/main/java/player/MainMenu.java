/*
 * Builds the menu bar once from the current settings and the referee's context. Plain items all go
 * to one action listener and toggles to one item listener, each toggle starting ticked from the
 * setting it mirrors. Only the Options menu is kept as a field, so updateOptionsMenu can refill it
 * when the game changes without rebuilding the bar. Conditional items, such as the sandbox and
 * forfeit entries, reflect the state when the bar was built.
 */
package player;

import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuBar;

import org.json.JSONObject;
import org.json.JSONTokener;

import main.GameOptions;
import main.Option;
import main.SettingsGeneral;
import main.SettingsNetwork;

/**
 * The menu bar. PlayerApp's listeners dispatch on the item labels; toggles show the current settings.
 */
public class MainMenu extends JMenuBar
{
	private static final long serialVersionUID = 1L;

	/**
	 * Added once in the constructor and afterwards only refilled, so its place in the bar never
	 * moves.
	 */
	private final JMenu options = new JMenu("Options");

	public MainMenu(final PlayerApp app, final ActionListener al, final Referee ref, final ItemListener il)
	{
		JMenu menu = add(new JMenu("File"));
		items(menu, al, "Load Game", "Load Game from File");
		final JMenu recent = new JMenu("Recent Games");
		// Null slots in the recent list are skipped, so an unfilled history adds no empty items.
		for (final String name : app.recentGames)
			if (name != null)
				items(recent, al, name);
		menu.add(recent);
		final JMenu demos = new JMenu("Demos");
		// The label drops the first 7 and last 5 characters, so /demos/Foo.json shows as Foo,
		// while the full path is kept for reading the JSON when the item is picked.
		for (final String path : GameLoader.listResources("/demos/", ".json"))
			demos.add(path.substring(7, path.length() - 5)).addActionListener(
					e -> app.loadDemo(new JSONObject(new JSONTokener(MainMenu.class.getResourceAsStream(path)))));
		menu.add(demos);
		items(menu, al, null, "Save Trial", "Load Trial", "Load Tournament File", null, "Game Screenshot",
				"Export Thumbnails", "Export All Thumbnails", null, "Preferences...", "Quit");

		menu = add(new JMenu("Game"));
		items(menu, al, "Restart", "Random Move", "Random Playout", "List Moves", null, "Go To Start", "Previous Move",
				"Play/Pause", "Next Move", "Go To End", null);
		check(menu, il, "Swap Rule", Settings.swapRule);
		check(menu, il, "No Repetition", Settings.noRepetition);
		check(menu, il, "Sandbox Mode (Beta)", Settings.sandboxMode);
		// These entries exist only if sandbox mode was already on when this bar was built.
		if (Settings.sandboxMode)
			items(menu, al, "Exit Sandbox Mode", "Clear Board", "Next Player");
		if (SettingsNetwork.getActiveGameId() != 0)
			items(menu, al, null, "Forfeit Game");

		add(options);
		updateOptionsMenu(app, al, ref);

		menu = add(new JMenu("View"));
		check(menu, il, "Show Board", Settings.showBoard);
		check(menu, il, "Show Pieces", Settings.showPieces);
		check(menu, il, "Show Graph", Settings.showGraph);
		check(menu, il, "Show Axes", Settings.showAxes);
		check(menu, il, "Show Cell Indices", Settings.showCellIndices);
		check(menu, il, "Show Edge Indices", Settings.showEdgeIndices);
		check(menu, il, "Show Face Indices", Settings.showFaceIndices);
		check(menu, il, "Show Coordinates", Settings.showCoordinates);
		check(menu, il, "Show Possible Moves", Settings.showPossibleMoves);
		check(menu, il, "Show Last Move", Settings.showLastMove);
		check(menu, il, "Show AI Distribution", Settings.showAIDistribution);
		// Track toggles are rebuilt only when the board's track labels differ from the stored
		// ones, and then every track starts hidden. With no context, or with the same tracks, the
		// stored labels and flags are reused, so trackNames and trackShown stay equal in length
		// and line up by index.
		if (ref.getContext() != null)
		{
			final List<String> tracks = new ArrayList<String>();
			for (final String track : ref.getContext().board().tracks().keySet())
				tracks.add("Show Track " + track);
			if (!tracks.equals(Settings.trackNames))
			{
				Settings.trackNames = tracks;
				Settings.trackShown = new ArrayList<Boolean>(Collections.nCopies(tracks.size(), Boolean.FALSE));
			}
		}
		for (int i = 0; i < Settings.trackNames.size(); i++)
			check(menu, il, Settings.trackNames.get(i), Settings.trackShown.get(i).booleanValue());
		menu.addSeparator();
		check(menu, il, "Auto From Moves", Settings.autoMoveFrom);
		check(menu, il, "Auto To Moves", Settings.autoMoveTo);

		items(add(new JMenu("Players")), al, "Player Preferences...", "Colour Preferences...", "Swap Sides", null,
				"Evaluation Dialog...", "Evaluate AI vs. AI");

		menu = add(new JMenu("Puzzle"));
		items(menu, al, "Puzzle Preferences...", null);
		// The three toggles mirror one setting: a value of 1 ticks only Cycle, and a value outside
		// 0 to 2 ticks none.
		final int entry = SettingsGeneral.getPuzzleDialogOption();
		check(menu, il, "Dialog", entry == 0);
		check(menu, il, "Cycle", entry == 1);
		check(menu, il, "Automatic", entry == 2);
		check(menu, il, "Illegal Moves Allowed", SettingsGeneral.isIllegalMovesValid());
		check(menu, il, "Show Possible Values", SettingsGeneral.isShowCandidateValues());

		items(add(new JMenu("Analysis")), al, "Time Random Playouts", "Time Random Playouts in Background", null,
				"Estimate Branching Factor", "Estimate Game Length", "Estimate Game Tree Complexity", null,
				"Generate Grammar", "Generate Symbols", null, "Load SVG", "View SVG");
		items(add(new JMenu("Network")), al, "Online", "Local");
		items(add(new JMenu("Help")), al, "About");
	}

	/** Rebuilds the Options menu: one submenu per option group of the current game or match, its current item ticked. */
	public void updateOptionsMenu(final PlayerApp app, final ActionListener al, final Referee ref)
	{
		// Emptied first so that repeated calls replace the submenus instead of appending to them.
		options.removeAll();
		if (ref.getContext() == null)
			return;
		// A match's options take precedence over those of the game being played.
		final GameOptions gameOptions = (ref.getContext().match() == null ? ref.getContext().game() : ref.getContext().match()).gameOptions();
		for (int i = 0; i < gameOptions.optionsAvailable().length; i++)
		{
			final List<Option> group = gameOptions.optionsAvailable()[i];
			if (group.isEmpty())
				continue;
			// The submenu title is the first heading of the group's first option; each item uses
			// its own option's second heading.
			final JMenu menu = (JMenu) options.add(new JMenu(group.get(0).headings().get(0)));
			for (int j = 0; j < group.size(); j++)
				check(menu, app, group.get(j).headings().get(1), gameOptions.currentOptions()[i] == j);
		}
	}

	/** Adds items on the action listener; null adds a separator. */
	private static void items(final JMenu menu, final ActionListener al, final String... labels)
	{
		for (final String label : labels)
			if (label == null)
				menu.addSeparator();
			else
				menu.add(label).addActionListener(al);
	}

	private static void check(final JMenu menu, final ItemListener il, final String label, final boolean selected)
	{
		// The tick is set in the constructor, before the listener is attached, so building the
		// menu fires no item events.
		menu.add(new JCheckBoxMenuItem(label, selected)).addItemListener(il);
	}
}

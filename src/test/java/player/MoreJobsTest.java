/*
 * Runs the player application through its menus, clicks and file choosers, then checks what it
 * shows for several unrelated jobs: a user file that fails to compile, options given as strings,
 * finishing a puzzle, the AI distribution overlay, player colours kept across a restart,
 * statistics estimates, and bulk thumbnail export. Each test gets an app from the shared harness.
 * It reads results back from the text panels, from the trial of the app's reference context, or
 * from the rendered pixels of the game view. Several tests write files into the working directory,
 * so that directory must be writable.
 */
package player;

import static org.junit.jupiter.api.Assertions.*;
import static player.AITest.*;
import static player.AppHarness.*;
import static player.MenuJobsTest.moves;
import static player.ViewTest.pixels;

import java.awt.Color;
import java.io.File;
import java.nio.file.*;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import main.SettingsColour;
import mainView.panel.ViewPanel;
import org.junit.jupiter.api.Test;

/**
 * Jobs of loading, puzzles, display and analysis not covered elsewhere.
 */
class MoreJobsTest
{
	@Test
	void loadFromFileWithErrorAndOptionStrings() throws Exception
	{
		final PlayerApp app = start();
		Files.writeString(Path.of("Bad.lud"), "(game \"Bad\"\n (players 2)\n (bord (square 3)))");
		choose("Load Game from File", new File("Bad.lud"));
		assertTrue(text(app, 0).contains("Line 3: unknown ludeme bord."));
		// The failed load leaves the previous game in place, and its trial holds 24 start
		// placements, so one random move makes 25.
		menu(app, "Random Move");
		assertEquals(25, moves(app));
		// The expected title shows that the option strings match without regard to case, that the
		// unknown Nope/Thing is dropped, and that Passing shows as Not Allowed though no string
		// names it.
		edt(() -> app.loadGameFromName("elsewhere/tic-tac-toe.lud", List.of("board size/4X4", "Nope/Thing"), false));
		assertEquals("Ludii Player - Tic-Tac-Toe (4x4, Not Allowed)", app.frame().getTitle());
	}

	@Test
	void puzzleSolved()
	{
		// Fills a 4x4 Latin square from a row-major solution, clicking only the sites that take
		// values; the other sites are expected to be given at the start.
		final PlayerApp app = load("Latin-Square.lud");
		final int[] solution = { 1, 2, 3, 4, 2, 1, 4, 3, 3, 4, 1, 2, 4, 3, 2, 1 };
		for (final int site : new int[] { 1, 2, 3, 4, 7, 8, 9, 10, 13 })
		{
			// Each click asks the view for a value through askValue, so setting it again for each
			// site makes that click place solution[site], for example 4 at site 3.
			ViewPanel.askValue = max -> solution[site];
			click(app, site);
		}
		// Site 14 needs 2. A 3 there repeats site 13 in its row and site 2 in its column, so it
		// goes in only with illegal moves allowed, and the solved check still fails, leaving the
		// trial open.
		menu(app, "Illegal Moves Allowed");
		ViewPanel.askValue = max -> 3;
		click(app, 14);
		assertEquals(3, (int) edt(() -> app.ref().context.state().what(14)));
		assertFalse(app.ref().trial().over());
		// With 2 at site 14, every value is unique in its row and column, so the solved end rule
		// fires and the text panel reports the win.
		ViewPanel.askValue = max -> 2;
		click(app, 14);
		assertTrue(text(app, 0).endsWith("Player 1 wins.\n"));
	}

	@Test
	void aiDistributionAndColoursKept()
	{
		final PlayerApp app = load("Tic-Tac-Toe.lud");
		// Alpha-Beta plays player 2 with 0.2 seconds per move, so the click on site 0 is answered
		// by the AI, and the wait for two moves covers both turns.
		ai(app, "Alpha-Beta", 2);
		Settings.aiSearchTime[2] = 0.2;
		click(app, 0);
		assertTrue(waitFor(() -> app.ref().trial().numMoves() == 2, 5000));
		// The overlay must change the render; the second menu call turns it off again so it does
		// not mix into the colour checks.
		final int[] before = pixels(app);
		menu(app, "Show AI Distribution");
		assertFalse(Arrays.equals(before, pixels(app)));
		menu(app, "Show AI Distribution");
		// Player 1's colour (index 1) is set to red for this game's saved name and applied at
		// once, which gives the reference render.
		final Color[] colours = SettingsColour.originalPlayerColours();
		colours[1] = Color.RED;
		edt(() -> SettingsColour.setGamePreferencePlayerColors(app.savedLudName(), colours));
		edt(app::loadGameSpecificPreference);
		final int[] red = pixels(app);
		// The closing tasks run before the in-memory colour preferences are cleared, so the
		// restarted app can match the red render only from what closing kept.
		edt(app::appClosedTasks);
		SettingsColour.getSavedPlayerColourPreferences().clear();
		assertArrayEquals(red, pixels(restart()));
	}

	@Test
	void estimatesHonourOptions()
	{
		final PlayerApp app = load("Tic-Tac-Toe.lud");
		// The 4x4 item must reach the estimates: with up to 16 empty sites the branching factor
		// per state passes 9.5, which a 3x3 board with at most 9 placements could not reach.
		menu(app, "4x4");
		for (final String item : new String[] { "Estimate Branching Factor", "Estimate Game Length", "Estimate Game Tree Complexity" })
			menu(app, item);
		// The three estimates run in the background; three "Statistics collected" reports split
		// the panel text into four parts.
		assertTrue(waitFor(() -> text(app, 2).split("Statistics collected").length == 4, 45000));
		final Matcher state = Pattern.compile("per state = ([0-9]+\\.[0-9]+)").matcher(text(app, 2));
		assertTrue(state.find() && Double.parseDouble(state.group(1)) > 9.5);
		assertTrue(text(app, 2).contains("Avg. number of player switches per trial = "));
		assertTrue(text(app, 2).contains("Estimated game-tree complexity ~= 10^"));
	}

	@Test
	void exportAllThumbnails()
	{
		// Old thumbnails are deleted first, so the existence checks pass only on files this run
		// writes.
		for (final File thumb : new File(".").listFiles((d, n) -> n.startsWith("thumb-")))
			thumb.delete();
		final PlayerApp app = start();
		menu(app, "Export All Thumbnails");
		// Surakarta's thumbnail is checked only after Tic-Tac-Toe's has appeared, which may take
		// up to 75 seconds.
		assertTrue(waitFor(() -> new File("thumb-Tic-Tac-Toe-c.png").exists(), 75000));
		assertTrue(new File("thumb-Surakarta-c.png").exists());
	}
}

/*
 * Tests menu jobs and what survives a restart: the start-up game, clicked moves, the options and
 * recent-games menus, player names, demos, preferences and quitting. Many tests call
 * appClosedTasks and then restart to check what was written to the working folder and read back.
 * The quit test runs main in a separate JVM so Quit can end that process.
 */
package player;

import static org.junit.jupiter.api.Assertions.*;
import static player.AITest.*;
import static player.AppHarness.*;

import java.awt.Color;
import java.awt.Point;
import java.nio.file.*;
import java.nio.file.attribute.FileTime;
import javax.swing.*;
import org.junit.jupiter.api.Test;
import main.SettingsColour;
import mainView.MainView;

class MenuJobsTest
{
	static int moves(final PlayerApp app)
	{
		return edt(() -> app.ref().trial().numMoves());
	}

	/** Copies Tic-Tac-Toe to an own file, Mine.lud, and loads that file. */
	static Path loadOwnGame(final PlayerApp app) throws Exception
	{
		final Path lud = Path.of("Mine.lud");
		// The copy sits in the working folder so a test can later change its file time.
		Files.write(lud, PlayerApp.class.getResourceAsStream("/lud/board/space/line/Tic-Tac-Toe.lud").readAllBytes());
		edt(() -> app.loadGameFromFile(lud.toAbsolutePath().toString()));
		return lud;
	}

	@Test
	void startUpAndReopen()
	{
		final PlayerApp app = start();
		assertEquals("Ludii Player - Surakarta", app.frame().getTitle());
		assertEquals(24, moves(app));
		assertEquals("Player 1 to move.\n", text(app, 0));
		assertTrue(text(app, 3).contains("(game \"Surakarta\""));
		menu(app, "Random Move");
		edt(app::appClosedTasks);
		// The random move is saved on close and restored, making 25.
		final PlayerApp again = restart();
		assertEquals("Ludii Player - Surakarta", again.frame().getTitle());
		assertEquals(25, moves(again));
	}

	@Test
	void humanMove()
	{
		final PlayerApp app = start();
		// Clicks on 18, 24 and 12 make no move; 24 followed by 18 makes a step.
		click(app, 18);
		click(app, 24);
		click(app, 12);
		assertEquals("", text(app, 1));
		click(app, 24);
		click(app, 18);
		assertEquals("1. (1) Step 24 18 1\n", text(app, 1));
		assertTrue(text(app, 0).endsWith("Player 2 to move.\n"));
	}

	@Test
	void optionsMenu()
	{
		final PlayerApp app = start();
		load(app, "Tic-Tac-Toe.lud");
		assertTrue(item("3x3").isSelected() && item("Not Allowed").isSelected() && !item("4x4").isSelected());
		final Object context = app.ref().context;
		menu(app, "3x3");
		// Choosing the option already selected keeps the same context, so nothing reloads.
		assertSame(context, app.ref().context);
		menu(app, "4x4");
		assertEquals("Ludii Player - Tic-Tac-Toe (4x4, Not Allowed)", app.frame().getTitle());
		assertEquals(16, (int) edt(() -> app.ref().context.board().numSites()));
		menu(app, "Allowed");
		assertTrue(app.view().drawPassButton);
	}

	@Test
	void recentGames()
	{
		final PlayerApp app = start();
		edt(() -> app.loadGameFromMemory("/lud/board/space/line/Tic-Tac-Toe.lud"));
		edt(() -> app.loadGameFromMemory("/lud/board/capture/other/Surakarta.lud"));
		final JPopupMenu recent = (JPopupMenu) item("Surakarta").getParent();
		assertEquals(2, recent.getComponentCount());
		assertEquals("Tic-Tac-Toe", ((JMenuItem) recent.getComponent(1)).getText());
		final Color[] colours = SettingsColour.originalPlayerColours();
		colours[1] = Color.RED;
		// The colour is stored for the game loaded last, Surakarta, and must return when it is
		// chosen again.
		SettingsColour.setGamePreferencePlayerColors(app.savedLudName(), colours);
		menu(app, "Tic-Tac-Toe");
		assertTrue(app.frame().getTitle().contains("Tic-Tac-Toe"));
		menu(app, "Surakarta");
		assertEquals(Color.RED, SettingsColour.getCustomPlayerColours()[1]);
		// Cleared so the custom colour cannot reach later tests.
		SettingsColour.getSavedPlayerColourPreferences().clear();
	}

	@Test
	void typedNameKept()
	{
		edt(start()::appClosedTasks);
		final PlayerApp app = restart();
		menu(app, "Player Preferences...");
		final JTextField name = find(JTextField.class, x -> x.getText().equals("Player 1"));
		edt(() -> name.setText("Ann"));
		press("OK");
		edt(app::appClosedTasks);
		assertTrue(text(restart(), 0).startsWith("Ann to move."));
		// Names are static, so they are reset for later tests.
		MainView.playerNames[1] = "Player 1";
		MainView.backupPlayerNames();
	}

	@Test
	void demo() throws Exception
	{
		final PlayerApp app = start();
		loadOwnGame(app);
		// The demo sets 4x4, an Alpha-Beta player 2, the AI distribution view and two moves, all
		// surviving a restart.
		menu(app, "Tic-Tac-Toe-Opening");
		assertEquals("Ludii Player - Tic-Tac-Toe (4x4, Not Allowed)", app.frame().getTitle());
		assertEquals("Alpha-Beta 2", MainView.playerNames[2]);
		assertTrue(Settings.showAIDistribution);
		assertEquals(2, moves(app));
		edt(app::appClosedTasks);
		final PlayerApp again = restart();
		assertEquals("Ludii Player - Tic-Tac-Toe (4x4, Not Allowed)", again.frame().getTitle());
		assertEquals(2, moves(again));
	}

	@Test
	void preferences() throws Exception
	{
		final PlayerApp app = start();
		final Path lud = loadOwnGame(app);
		menu(app, "4x4");
		menu(app, "Show Graph");
		click(app, 5);
		edt(app::appClosedTasks);
		// Clearing the setting in memory makes the restarted Show Graph state come from saved
		// preferences.
		Settings.showGraph = false;
		PlayerApp again = restart();
		assertEquals("Ludii Player - Tic-Tac-Toe (4x4, Not Allowed)", again.frame().getTitle());
		assertTrue(item("Show Graph").isSelected());
		assertEquals(1, moves(again));
		Files.setLastModifiedTime(lud, FileTime.fromMillis(0));
		// Once the game file's time changes, the saved trial is not restored and the game starts
		// with no moves.
		assertEquals(0, moves(restart()));
		Files.writeString(Path.of("ludii_preferences.json"), "{");
		again = restart();
		// An unreadable preferences file leads to the default game and is deleted.
		assertEquals("Ludii Player - Surakarta", again.frame().getTitle());
		assertFalse(Files.exists(Path.of("ludii_preferences.json")));
	}

	/** Started by quit() in its own JVM: moves the window, then quits. */
	public static void main(final String[] args)
	{
		final PlayerApp app = start();
		edt(() -> app.frame().setLocation(30, 40));
		// Quit ends this JVM, so the moved position must be saved before it exits.
		menu(app, "Quit");
	}

	@Test
	void quit() throws Exception
	{
		final Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), "player.MenuJobsTest").inheritIO().start();
		assertEquals(0, p.waitFor());
		restart();
		// The child must exit with 0, and the app started here shows the position the child saved.
		assertEquals(new Point(30, 40), PlayerApp.frame.getLocation());
	}
}

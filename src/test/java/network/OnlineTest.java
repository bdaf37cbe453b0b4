/*
 * Tests online play against a SiteServer run in this JVM on a free port, with the app pointed at
 * it through the site.url property. A second account, logged in by plain posts, acts as the
 * opponent by posting joins, moves, rankings and forfeits, while the app is driven through menus
 * and board clicks. SiteServer's users, games and results are read directly to check what the app
 * sent.
 */
package network;

import static org.junit.jupiter.api.Assertions.*;
import static player.AppHarness.*;

import java.nio.file.*;
import java.util.List;

import javax.swing.*;

import org.junit.jupiter.api.*;

import main.SettingsNetwork;
import mainView.MainView;
import player.PlayerApp;
import site.SiteServer;

/** Online play against the stand-in site on a free port; the other side is plain HTTP. */
class OnlineTest
{
	static PlayerApp app;
	/**
	 * Holds the reply to the login post and is later sent as the uid of the second account.
	 */
	static String bob;

	@BeforeAll
	static void site() throws Exception
	{
		final int port = Net.port();
		SiteServer.start(port);
		// Set before start() so the app created there sees the local site.
		System.setProperty("site.url", "http://localhost:" + port);
		app = start();
		bob = DatabaseFunctions.post("appLogin.php", "name", "bob", "password", "b");
	}

	static void press(final String button)
	{
		edt(() -> Net.find(JButton.class, button).doClick());
	}

	static void login()
	{
		edt(() -> DatabaseFunctions.login("al", "a"));
	}

	static void play()
	{
		// On the 3x3 board player 1 takes 0, 2, 4, 6 and player 2 takes 1, 3, 5, so site 6
		// completes the 2-4-6 diagonal on the seventh move.
		for (int site = 0; site < 7; site++)
			click(app, site);
	}

	@AfterEach
	void restart()
	{
		menu(app, "Restart");
	}

	@Test
	void logInAndOut() throws Exception
	{
		menu(app, "Online");
		press("Log In");
		// Pressing Log In with nothing typed gives a prompt instead of a login.
		assertTrue(app.view().getText(0).contains("Enter a name and a password."));
		edt(() ->
		{
			// The name field is found by the saved login name it shows, the password field by its
			// empty text.
			Net.find(JTextField.class, SettingsNetwork.getLoginUsername()).setText("dee");
			Net.find(JPasswordField.class, "").setText("pw");
			Net.find(JCheckBox.class, "Remember details").doClick();
		});
		press("Log In");
		assertTrue(SiteServer.users.containsValue("dee"));
		press("Log Out");
		assertFalse(SiteServer.users.containsValue("dee"));
		press("Log In");
		// Closing the app must log the user out while Remember details still writes the name to
		// the preferences file.
		edt(app::appClosedTasks);
		assertFalse(SiteServer.users.containsValue("dee"));
		assertTrue(Files.readString(Path.of("ludii_preferences.json")).contains("\"LoginUsername\": \"dee\""));
	}

	@Test
	void createGame() throws Exception
	{
		login();
		edt(() -> DatabaseFunctions.createGame(app));
		final String id = "" + SettingsNetwork.getActiveGameId();
		assertTrue(DatabaseFunctions.post("appJoin.php", "uid", bob, "id", id).startsWith(app.savedLudName()));
		assertEquals(1, SettingsNetwork.getNetworkPlayerNumber());
		assertTrue(waitFor(() -> MainView.playerNames[1].equals("al") && MainView.playerNames[2].equals("bob"), 5000));
	}

	@Test
	void joinAndMove() throws Exception
	{
		login();
		final String id = DatabaseFunctions.post("appCreate.php", "uid", bob, "game", "Tic-Tac-Toe.lud", "options", "Board Size/4x4");
		edt(() -> DatabaseFunctions.joinGame(app, Integer.parseInt(id)));
		assertEquals(16, app.ref().getContext().board().numSites());
		DatabaseFunctions.post("appMove.php", "id", id, "player", "1", "move", "Add 0 0 1");
		assertTrue(waitFor(() -> app.ref().trial().numMoves() == 1, 5000));
		click(app, 5);
		click(app, 6);
		// Site 6 is clicked off-turn, so only the opponent's move and the app's move at 5 reach
		// the site; game ids are 1-based indexes into SiteServer.games.
		assertEquals(List.of("1 Add 0 0 1", "2 Add 5 5 2"), SiteServer.games.get(Integer.parseInt(id) - 1).moves);
	}

	@Test
	void forfeit() throws Exception
	{
		login();
		edt(() -> DatabaseFunctions.createGame(app));
		menu(app, "Forfeit Game");
		final SiteServer.OnlineGame g = SiteServer.games.get(SettingsNetwork.getActiveGameId() - 1);
		// forfeit holds the forfeiting player's number, here the app's player 1.
		assertEquals(1, g.forfeit);
		assertFalse(g.rankings.isEmpty());
		assertTrue(waitFor(() -> app.ref().trial().over() && app.ref().trial().status() == 2, 5000));
	}

	@Test
	void otherSideForfeits() throws Exception
	{
		login();
		edt(() -> DatabaseFunctions.createGame(app));
		final String id = "" + SettingsNetwork.getActiveGameId();
		DatabaseFunctions.post("appJoin.php", "uid", bob, "id", id);
		DatabaseFunctions.post("appRankings.php", "id", id, "rankings", "[0.0, 1.0, 3.0]");
		DatabaseFunctions.post("appForfeit.php", "id", id, "player", "2");
		assertTrue(waitFor(() -> app.ref().trial().over(), 5000));
		menu(app, "Forfeit Game");
		// The app's own Forfeit after the game has ended must not replace the rankings the
		// opponent posted.
		assertEquals("[0.0, 1.0, 3.0]", SiteServer.games.get(Integer.parseInt(id) - 1).rankings);
		SettingsNetwork.setActiveGameId(0);
		Thread.sleep(500);
	}

	@Test
	void noForfeitAfterWin() throws Exception
	{
		edt(() -> app.loadGameFromName("Tic-Tac-Toe.lud"));
		login();
		edt(() -> DatabaseFunctions.createGame(app));
		final String id = "" + SettingsNetwork.getActiveGameId();
		for (int site = 0; site < 2; site++)
		{
			click(app, site);
			// The opponent answers site 0 with 3 and site 1 with 4, so 4 moves exist after the
			// loop and clicking 2 completes the top row for player 1.
			DatabaseFunctions.post("appMove.php", "id", id, "player", "2", "move", "Add " + (site + 3) + " " + (site + 3) + " 2");
			final int moves = 2 * site + 2;
			assertTrue(waitFor(() -> app.ref().trial().numMoves() == moves, 5000));
		}
		click(app, 2);
		menu(app, "Forfeit Game");
		final SiteServer.OnlineGame g = SiteServer.games.get(Integer.parseInt(id) - 1);
		// After a win, Forfeit keeps the win's rankings and records no forfeit (0).
		assertEquals("[0.0, 1.0, 2.0]", g.rankings);
		assertEquals(0, g.forfeit);
	}

	@Test
	void sendGamesToDatabase() throws Exception
	{
		edt(() -> app.loadGameFromName("Tic-Tac-Toe.lud"));
		SettingsNetwork.setSendGamesToDatabase(true);
		play();
		assertTrue(SiteServer.results.get(0).endsWith("Add 6 6 1"));
		SettingsNetwork.setSendGamesToDatabase(false);
		menu(app, "Restart");
		play();
		// With sending off, the second finished game adds no result.
		assertEquals(1, SiteServer.results.size());
	}
}

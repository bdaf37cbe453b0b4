/*
 * Tests local socket play by driving one shared player window while the test plays the other side
 * with raw sockets. On connection the host sends four lines in order (game, options, rng,
 * restart), which greeted reads, and moves then travel as move lines. Each test leaves the session
 * afterwards so the next starts unconnected.
 */
package network;

import static org.junit.jupiter.api.Assertions.*;
import static player.AppHarness.*;

import java.io.*;
import java.net.*;
import java.util.*;

import javax.swing.*;

import org.junit.jupiter.api.*;

import main.SettingsGeneral;
import player.PlayerApp;
import utils.RandomAI;

/** Local network play; the other side is a plain socket speaking the same lines. */
class LocalNetworkTest
{
	/**
	 * One app serves every test, so the loaded game and AI slots carry over between them.
	 */
	static final PlayerApp app = start();

	static void connected(final int player)
	{
		assertTrue(waitFor(() -> app.view().getText(0).contains("Connected as player " + player), 5000));
	}

	/**
	 * The game line must name the app's saved game; connected(1) shows the app itself holds player
	 * 1.
	 */
	static BufferedReader greeted(final Socket s) throws Exception
	{
		connected(1);
		final BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
		assertEquals("game " + app.savedLudName(), in.readLine());
		assertTrue(in.readLine().startsWith("options "));
		assertTrue(in.readLine().startsWith("rng "));
		assertEquals("restart", in.readLine());
		return in;
	}

	static Socket join() throws Exception
	{
		final int port = Net.port();
		edt(() -> LudiiServerSocket.host(app, port));
		return new Socket("localhost", port);
	}

	@AfterEach
	void leave()
	{
		// Tab 0 is cleared first so a later connected() check cannot match an old notice.
		edt(() ->
		{
			app.view().clearText(0);
			return LudiiServerSocket.leave();
		});
	}

	@Test
	void hostSendsGameOnJoinAndLoad() throws Exception
	{
		menu(app, "Local");
		final int port = Net.port();
		edt(() ->
		{
			// The port field is found by its default text 7000 and given the free port before Host
			// is pressed.
			Net.find(JTextField.class, "7000").setText("" + port);
			Net.find(JButton.class, "Host").doClick();
		});
		try (Socket s = new Socket("localhost", port))
		{
			final BufferedReader in = greeted(s);
			edt(() -> app.loadGameFromName("Tic-Tac-Toe.lud", List.of("Board Size/4x4"), false));
			// Loading may send other lines first, so lines are skipped until the 4x4 options line
			// arrives.
			while (!in.readLine().startsWith("options Board Size/4x4"))
				;
			assertTrue(in.readLine().startsWith("rng "));
			assertEquals("restart", in.readLine());
		}
	}

	@Test
	void joinerShowsHostGame() throws Exception
	{
		try (ServerSocket server = new ServerSocket(0))
		{
			edt(() -> LudiiServerSocket.join(app, "localhost", server.getLocalPort()));
			final PrintWriter out = new PrintWriter(server.accept().getOutputStream(), true);
			connected(2);
			// Bumping the first byte makes the sent state differ from the app's own, so the later
			// check proves it was applied.
			final byte[] rng = app.getCurrGameStartRngState().getState().clone();
			rng[0]++;
			// Arrays.toString gives e.g. [3, -1, 7] and the regex strips brackets and spaces to
			// 3,-1,7; options are tab-separated.
			out.println("game /lud/board/space/line/Tic-Tac-Toe.lud\noptions Board Size/4x4\tPassing/Allowed\nrng "
					+ Arrays.toString(rng).replaceAll("[\\[\\] ]", "") + "\nrestart");
			assertTrue(waitFor(() -> app.ref().getContext().board().numSites() == 16
					&& Arrays.equals(rng, app.getCurrGameStartRngState().getState()), 5000));
		}
	}

	@Test
	void movesOnOwnTurnsOnly() throws Exception
	{
		edt(() -> app.loadGameFromName("Tic-Tac-Toe.lud", List.of("Passing/Allowed"), false));
		try (Socket s = join())
		{
			final BufferedReader in = greeted(s);
			click(app, 0);
			assertEquals("move Add 0 0 1", in.readLine());
			// Player 2's turn belongs to the remote side, so the click, Pass and Random Move must
			// all leave the trial at one move.
			click(app, 1);
			edt(() -> Net.find(JButton.class, "Pass").doClick());
			menu(app, "Random Move");
			assertEquals(1, app.ref().trial().numMoves());
			new PrintWriter(s.getOutputStream(), true).println("move Add 4 4 2");
			assertTrue(waitFor(() -> app.ref().trial().numMoves() == 2, 5000));
		}
	}

	@Test
	void leavingIsReported() throws Exception
	{
		final RandomAI ai = new RandomAI();
		// While the remote player holds slot 2 the AI is taken out, and the same instance must
		// return once that player leaves.
		app.aiPlayers().set(2, ai);
		try (Socket s = join())
		{
			greeted(s);
			assertNull(app.aiPlayers().get(2));
		}
		assertTrue(waitFor(() -> app.view().getText(0).contains("other player left"), 5000));
		assertFalse(SettingsGeneral.isSendRemoteMove());
		assertSame(ai, app.aiPlayers().get(2));
	}
}

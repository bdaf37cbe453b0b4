/*
 * Runs two-player network play over plain TCP sockets. host accepts clients on a daemon thread and
 * join connects directly; both go through connected, which registers the peer's writer, switches
 * the app to network mode on the Swing thread and starts a daemon reader. Each received line is
 * handed to receive on the Swing thread in arrival order, so "game" must come before "options",
 * which loads the game under the stored name. When leave is called or the last peer disconnects,
 * playLocally restores the backed-up names and AI players.
 */
package network;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.SwingUtilities;

import org.apache.commons.rng.core.RandomProviderDefaultState;

import main.SettingsGeneral;
import main.SettingsNetwork;
import mainView.MainView;
import mainView.dialog.NetworkDialog;
import player.PlayerApp;
import util.Move;

/**
 * Local network play over TCP, one text line per message: "game PATH", "options O1<tab>O2...",
 * "rng B1,B2,...", "restart", "move MOVE". The host (player 1) accepts clients, a client (player 2) joins it.
 */
public class LudiiServerSocket
{
	/**
	 * Writers by socket, each flushing on println; the map is concurrent because reader threads
	 * remove their socket while send may be iterating.
	 */
	private static final Map<Socket, PrintWriter> peers = new ConcurrentHashMap<>();
	private static ServerSocket server;
	private static PlayerApp app;
	/**
	 * Set by a "game" message and read by the next "options" message.
	 */
	private static String gameName;

	/** Hosts on the port as player 1; each client joining gets the current game, restarted on both sides. */
	public static String host(final PlayerApp playerApp, final int port) throws IOException
	{
		app = playerApp;
		final ServerSocket s = server = new ServerSocket(port);
		SettingsNetwork.setHost(true);
		SettingsNetwork.setNetworkPlayerNumber(1);
		daemon(() ->
		{
			try
			{
				// Accepts clients until the server socket is closed, as leave does, which makes
				// accept throw and ends the thread.
				while (true)
					connected(s.accept());
			}
			catch (final IOException e)
			{
				System.out.println("Hosting stopped: " + e.getMessage());
			}
		});
		return "Hosting on port " + port + ", waiting for a player.";
	}

	/** Joins the game hosted at host:port as player 2. */
	public static String join(final PlayerApp playerApp, final String host, final int port) throws IOException
	{
		app = playerApp;
		SettingsNetwork.setHost(false);
		SettingsNetwork.setNetworkPlayerNumber(2);
		// Connects in the caller's thread, so a refused connection throws out of join.
		connected(new Socket(host, port));
		return "Joining " + host + ":" + port + ".";
	}

	/** Closes every connection and stops hosting; this side plays on locally. */
	public static String leave() throws IOException
	{
		// The map is copied and cleared before closing, so reader threads ending on the closed
		// sockets find their socket gone and skip playLocally, which is called here instead.
		final Socket[] sockets = peers.keySet().toArray(new Socket[0]);
		peers.clear();
		for (final Socket s : sockets)
			s.close();
		if (server != null)
			server.close();
		playLocally();
		return "Left the network game.";
	}

	private static void connected(final Socket s) throws IOException
	{
		final BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
		peers.put(s, new PrintWriter(s.getOutputStream(), true));
		SwingUtilities.invokeLater(() ->
		{
			MainView.backupPlayerNames();
			app.backupAiPlayers();
			final int me = SettingsNetwork.getNetworkPlayerNumber();
			// Every AI slot except this side's player number is emptied, so the other player's
			// moves arrive only over the network.
			for (int p = 0; p < app.aiPlayers().size(); p++)
				if (p != me)
					app.aiPlayers().set(p, null);
			SettingsGeneral.setSendRemoteMove(true);
			if (SettingsNetwork.isHost())
			{
				// The host sends the game, then the options, to every peer before restarting; the
				// peer loads only on "options", so this order matters.
				sendLoadCurrentGameAll("", 0, app);
				sendLoadCurrentOptionsAll("", 0, app);
				app.restartGame(false);
			}
			NetworkDialog.status(app, 1, "Connected as player " + me + ".");
		});
		daemon(() ->
		{
			try
			{
				for (String line = in.readLine(); line != null; line = in.readLine())
				{
					final String l = line;
					// Copied to a final local for the lambda; invokeLater keeps the lines in the
					// order read.
					SwingUtilities.invokeLater(() -> receive(l));
				}
			}
			catch (final IOException e)
			{
				System.out.println("Connection lost: " + e.getMessage());
			}
			// Only the thread that actually removes its socket reacts, and only when no peer is
			// left.
			if (peers.remove(s) != null && peers.isEmpty())
				SwingUtilities.invokeLater(() ->
				{
					playLocally();
					NetworkDialog.status(app, 1, "The other player left; playing on locally.");
				});
		});
	}

	static void daemon(final Runnable r)
	{
		final Thread t = new Thread(r);
		// Daemon threads don't keep the JVM running once the other threads have ended.
		t.setDaemon(true);
		t.start();
	}

	private static void playLocally()
	{
		// The flag makes the restore run once per network session, whether leave or a lost
		// connection triggers it.
		if (!SettingsGeneral.isSendRemoteMove())
			return;
		SettingsGeneral.setSendRemoteMove(false);
		MainView.restorePlayerNames();
		app.restoreAiPlayers();
	}

	private static void receive(final String line)
	{
		final int sp = line.indexOf(' ');
		// The command is the text before the first space and the argument the rest; a line without
		// a space gets an empty argument.
		final String arg = sp < 0 ? "" : line.substring(sp + 1);
		switch (sp < 0 ? line : line.substring(0, sp))
		{
		case "game":
			gameName = arg;
			break;
		case "options":
			// An empty options argument loads the game with no options.
			app.loadGameFromName(gameName, arg.isEmpty() ? List.of() : List.of(arg.split("\t")), false);
			break;
		case "rng":
			// Parses comma-separated signed bytes, such as "rng 12,-3,7" giving {12, -3, 7}, and
			// restores the context's generator from them.
			final String[] b = arg.split(",");
			final byte[] bytes = new byte[b.length];
			for (int i = 0; i < b.length; i++)
				bytes[i] = Byte.parseByte(b[i]);
			app.ref().getContext().rng().restoreState(new RandomProviderDefaultState(bytes));
			break;
		case "restart":
			app.restartGame(true);
			break;
		case "move":
			app.ref().applyMove(Move.parse(arg), true);
			break;
		default:
			System.out.println("Unknown network message: " + line);
		}
	}

	/** Sends the line to the client at host:port; "" and 0 mean every connected peer. */
	private static void send(final String host, final int port, final String line)
	{
		peers.forEach((s, out) ->
		{
			// The host is compared with the host name of the socket's remote address, the port
			// with its remote port.
			if ((host.isEmpty() || host.equals(s.getInetAddress().getHostName())) && (port == 0 || port == s.getPort()))
				out.println(line);
		});
	}

	/** Sends the RNG state the game starts from. */
	public static void sendRNGInternalState(final RandomProviderDefaultState state, final String host, final int port)
	{
		// Arrays.toString gives "[12, -3, 7]"; the regex removes brackets and spaces to give the
		// "12,-3,7" form that receive parses.
		send(host, port, "rng " + Arrays.toString(state.getState()).replaceAll("[\\[\\] ]", ""));
	}

	/** Tells the peer to restart with the RNG state last sent. */
	public static void sendRestartGame(final String host, final int port)
	{
		send(host, port, "restart");
	}

	/** Sends the current game's path. */
	public static void sendLoadCurrentGameAll(final String host, final int port, final PlayerApp playerApp)
	{
		send(host, port, "game " + playerApp.savedLudName());
	}

	/** Sends the current game's options; the peer then loads the game with them. */
	public static void sendLoadCurrentOptionsAll(final String host, final int port, final PlayerApp playerApp)
	{
		send(host, port, "options " + String.join("\t", playerApp.ref().getContext().game().gameOptions().toStrings()));
	}

	/** Sends a move made on this side to the peer. */
	public static void sendMove(final Move move)
	{
		send("", 0, "move " + move);
	}
}

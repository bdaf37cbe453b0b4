/*
 * Talks to the site over HTTP POST for accounts, online games, rankings and results. Every call
 * goes through post, which sends name/value form pairs to a page under "/app/" and returns the
 * reply text. Logging in stores the returned id, which createGame and joinGame require to be
 * nonzero; both then go through play, which switches the app to the online game and starts poll on
 * a daemon thread. poll keeps fetching the game's log and applies the other side's moves and any
 * forfeit on the Swing thread while the game stays active.
 */
package network;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.SwingUtilities;

import main.SettingsGeneral;
import main.SettingsNetwork;
import mainView.MainView;
import player.MainMenu;
import player.PlayerApp;
import util.Context;
import util.Move;

/**
 * HTTP calls to the site (SettingsNetwork.siteAddress()): login, online games (moves sent, the other
 * side's polled), rankings, forfeits and finished local games.
 */
public class DatabaseFunctions
{
	/** Unused: no matches are played online; PlayerApp resets it on each load. */
	public static int matchBonusMoves = 0;

	/** Posts form parameters (name, value, ...) to a page of the site. */
	static String post(final String page, final String... params) throws IOException
	{
		final StringBuilder body = new StringBuilder();
		// Params must come in pairs, since an odd count throws ArrayIndexOutOfBoundsException;
		// only values are URL-encoded, and every pair, the first included, starts with '&'.
		for (int i = 0; i < params.length; i += 2)
			body.append('&').append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], StandardCharsets.UTF_8));
		final HttpURLConnection c = (HttpURLConnection) new URL(SettingsNetwork.siteAddress() + "/app/" + page).openConnection();
		// Writing a body with doOutput set makes HttpURLConnection send a POST; the reply is read
		// whole as UTF-8, and an HTTP error status surfaces as an IOException from getInputStream.
		c.setDoOutput(true);
		c.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
		try (InputStream in = c.getInputStream())
		{
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	private static String game()
	{
		return "" + SettingsNetwork.getActiveGameId();
	}

	private static String uid()
	{
		return "" + SettingsNetwork.getLoginId();
	}

	/** Logs in; empty name or password is refused. */
	public static String login(final String name, final String password) throws IOException
	{
		if (name.isEmpty() || password.isEmpty())
			return "Enter a name and a password.";
		// The reply must be the numeric login id; any other text throws NumberFormatException
		// before the id or name is stored.
		SettingsNetwork.setLoginId(Integer.parseInt(post("appLogin.php", "name", name, "password", password)));
		SettingsNetwork.setLoginUsername(name);
		return "Logged in as " + name + ".";
	}

	public static String logout() throws IOException
	{
		post("appLogout.php", "uid", uid());
		// A login id of 0 marks this side as logged out, which createGame and joinGame check.
		SettingsNetwork.setLoginId(0);
		return "Logged out.";
	}

	/** Creates an online game of the current game and options; this side is player 1. */
	public static String createGame(final PlayerApp app) throws IOException
	{
		if (SettingsNetwork.getLoginId() == 0)
			return "Log in first.";
		// Options travel one per line, and the reply is the new game's id.
		final List<String> options = app.ref().getContext().game().gameOptions().toStrings();
		final int id = Integer.parseInt(post("appCreate.php", "uid", uid(), "game",
				app.savedLudName(), "options", String.join("\n", options)));
		play(app, id, 1, app.savedLudName(), options);
		return "Created online game " + id + "; you are player 1.";
	}

	/** Joins online game id as player 2, loading the game its creator chose. */
	public static String joinGame(final PlayerApp app, final int id) throws IOException
	{
		if (SettingsNetwork.getLoginId() == 0)
			return "Log in first.";
		// The reply gives the game path on its first line and its options on the remaining lines.
		final String[] lines = post("appJoin.php", "uid", uid(), "id", "" + id).split("\n");
		play(app, id, 2, lines[0], Arrays.asList(lines).subList(1, lines.length));
		return "Joined online game " + id + "; you are player 2.";
	}

	private static void play(final PlayerApp app, final int id, final int player, final String path, final List<String> options)
	{
		// Names and AI players are backed up before this side's username replaces its player's
		// name and the game is reloaded; the menu bar is then rebuilt for the loaded game.
		MainView.backupPlayerNames();
		app.backupAiPlayers();
		SettingsNetwork.setActiveGameId(id);
		SettingsNetwork.setNetworkPlayerNumber(player);
		MainView.playerNames[player] = SettingsNetwork.getLoginUsername();
		app.loadGameFromName(path, options, false);
		app.frame().setJMenuBar(new MainMenu(app, app, app.ref(), app));
		LudiiServerSocket.daemon(() -> poll(app, id));
	}

	/** Polls the online game while it is active: players' names, the other side's moves, a forfeit (ranked last). */
	private static void poll(final PlayerApp app, final int id)
	{
		final int me = SettingsNetwork.getNetworkPlayerNumber();
		int seen = 2;
		// The loop ends once the active game id no longer matches this game's id.
		while (SettingsNetwork.getActiveGameId() == id)
		{
			try
			{
				Thread.sleep(300);
				final String[] lines = post("appPoll.php", "id", "" + id).split("\n");
				final List<String> moves = Arrays.asList(lines).subList(seen, lines.length);
				seen = lines.length;
				// invokeAndWait runs each round's updates on the Swing thread and finishes them
				// before the next request is sent.
				SwingUtilities.invokeAndWait(() ->
				{
					final String[] names = lines[0].split("\t");
					for (int p = 1; p <= names.length; p++)
						MainView.playerNames[p] = names[p - 1];
					for (final String m : moves)
						if (!m.startsWith(me + " "))
							app.ref().applyMove(Move.parse(m.substring(2)), true);
					final int forfeit = Integer.parseInt(lines[1]);
					// A forfeit counts only while the trial is running: the forfeiter becomes
					// inactive, the other of players 1 and 2 is ranked 1 and the forfeiter
					// 2·length − 3, so with a ranking array of length 3 a forfeit by player 2
					// gives ranking[1] = 1 and ranking[2] = 3.
					if (forfeit != 0 && !app.ref().trial().over())
					{
						SettingsGeneral.getActivePlayers()[forfeit] = false;
						final double[] ranking = app.ref().getContext().state().ranking();
						ranking[3 - forfeit] = 1;
						ranking[forfeit] = 2 * ranking.length - 3;
						app.ref().trial().setStatus(3 - forfeit);
						app.view().updateStatusPanel(app.ref().getContext().game(), app.ref().trial(), 0);
					}
				});
			}
			catch (final Exception e)
			{
				// Any failure is printed and polling continues on the next round.
				System.out.println("Online game poll failed: " + e);
			}
		}
	}

	/** Sends a move made on this side to the online game. */
	public static void sendMove(final Move move) throws IOException
	{
		post("appMove.php", "id", game(), "player", "" + SettingsNetwork.getNetworkPlayerNumber(), "move", move.toString());
	}

	/** Sends the online game's result; this side can then no longer forfeit it. */
	public static void sendGameRankings(final double[] rankings) throws IOException
	{
		SettingsGeneral.getActivePlayers()[SettingsNetwork.getNetworkPlayerNumber()] = false;
		// Rankings travel as Arrays.toString text, such as "[1.0, 2.0]".
		post("appRankings.php", "id", game(), "rankings", Arrays.toString(rankings));
	}

	public static void sendForfeitToDatabase(final int player) throws IOException
	{
		post("appForfeit.php", "id", game(), "player", "" + player);
	}

	/** Sends a finished local game: path, options, rankings and moves. */
	public static void sendGameToDatabase(final PlayerApp app) throws IOException
	{
		final Context context = app.ref().getContext();
		// Moves are sent one per line in trial order, after the game path, options and rankings.
		post("appResult.php", "uid", uid(), "game", app.savedLudName(), "options",
				String.join("\n", context.game().gameOptions().toStrings()), "rankings", Arrays.toString(context.state().ranking()),
				"moves", context.trial().moves().stream().map(Move::toString).collect(Collectors.joining("\n")));
	}
}

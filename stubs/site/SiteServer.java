package site;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the web site's server (not the real site): keeps users, online games, their moves and
 * results in memory and answers network.DatabaseFunctions' calls under /app/ on this machine.
 * Start: java site.SiteServer [port] (8080); the player: -Dsite.url=http://localhost:PORT.
 */
public class SiteServer
{
	/** An online game. */
	public static class OnlineGame
	{
		public String path, options, rankings = "";
		public final String[] names = { "", "" };
		/** Moves as "PLAYER MOVE". */
		public final List<String> moves = new CopyOnWriteArrayList<>();
		public volatile int forfeit;
	}

	/** Logged-in users by id. */
	public static final Map<Integer, String> users = new ConcurrentHashMap<>();
	/** Online games; id = index + 1. */
	public static final List<OnlineGame> games = new CopyOnWriteArrayList<>();
	/** Finished local games sent: path, options, rankings and moves, one item a line. */
	public static final List<String> results = new CopyOnWriteArrayList<>();
	private static int lastUserId = 0;

	public static void main(final String[] args) throws IOException
	{
		start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
	}

	/** Starts the server on the loopback address. */
	public static HttpServer start(final int port) throws IOException
	{
		final HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/app/", SiteServer::handle);
		server.start();
		return server;
	}

	private static void handle(final HttpExchange ex) throws IOException
	{
		final Map<String, String> p = new HashMap<>();
		final String query = ex.getRequestURI().getRawQuery();
		final String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (final String kv : (query + "&" + body).split("&"))
			if (kv.indexOf('=') > 0)
				p.put(kv.substring(0, kv.indexOf('=')), URLDecoder.decode(kv.substring(kv.indexOf('=') + 1), StandardCharsets.UTF_8));
		final OnlineGame g = p.containsKey("id") ? games.get(Integer.parseInt(p.get("id")) - 1) : null;
		String out = "";
		int code = 200;
		switch (ex.getRequestURI().getPath().substring(5))
		{
		case "appLogin.php":
			if (p.getOrDefault("name", "").isEmpty() || p.getOrDefault("password", "").isEmpty())
				code = 403;
			else
			{
				users.put(++lastUserId, p.get("name"));
				out = "" + lastUserId;
			}
			break;
		case "appLogout.php":
			users.remove(Integer.parseInt(p.get("uid")));
			break;
		case "appCreate.php":
			final OnlineGame n = new OnlineGame();
			n.path = p.get("game");
			n.options = p.get("options");
			n.names[0] = users.get(Integer.parseInt(p.get("uid")));
			games.add(n);
			out = "" + games.size();
			break;
		case "appJoin.php":
			g.names[1] = users.get(Integer.parseInt(p.get("uid")));
			out = g.path + "\n" + g.options;
			break;
		case "appPoll.php":
			out = g.names[0] + "\t" + g.names[1] + "\n" + g.forfeit + "\n" + String.join("\n", g.moves);
			break;
		case "appMove.php":
			g.moves.add(p.get("player") + " " + p.get("move"));
			break;
		case "appRankings.php":
			g.rankings = p.get("rankings");
			break;
		case "appForfeit.php":
			g.forfeit = Integer.parseInt(p.get("player"));
			break;
		case "appResult.php":
			results.add(p.get("game") + "\n" + p.get("options") + "\n" + p.get("rankings") + "\n" + p.get("moves"));
			break;
		default:
			code = 404;
		}
		final byte[] bytes = out.getBytes(StandardCharsets.UTF_8);
		ex.sendResponseHeaders(code, ex.getRequestMethod().equals("HEAD") || bytes.length == 0 ? -1 : bytes.length);
		ex.getResponseBody().write(bytes);
		ex.close();
	}
}

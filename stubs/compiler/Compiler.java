/* Stand-in for the game engine library (see README). */
package compiler;

import game.Game;
import game.Instance;
import game.equipment.Equipment;
import game.equipment.component.Component;
import game.equipment.component.Piece;
import game.equipment.container.Container;
import game.equipment.container.board.Board;
import game.functions.booleans.BooleanFunction;
import game.functions.booleans.If;
import game.metadata.Metadata;
import game.rules.Phase;
import game.rules.Rules;
import game.rules.end.End;
import game.rules.end.Result;
import game.rules.end.ResultType;
import game.rules.play.Play;
import game.types.RoleType;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import main.GameOptions;
import main.Option;
import player.GameLoader;
import util.Context;
import util.Move;
import util.action.Action;
import util.state.State;

/**
 * Compiles game descriptions: s-expressions "(ludeme arg ...)", strings in quotes, lists in braces,
 * options as top-level "(option HEADING <key> (item HEADING TEXT) ...)" whose chosen text replaces "<key>".
 */
public class Compiler
{
	/** The ludemes and their syntax: the compiler accepts exactly these, and the grammar lists them. */
	public static final Map<String, String> LUDEMES = new LinkedHashMap<String, String>();
	/**
	 * A form whose head is not in this table fails in the parser with "unknown ludeme" in this
	 * stub, unlike Ludii, whose compiler accepts its whole ludeme library.
	 */
	static
	{
		LUDEMES.put("game", "(game <string> <players> <board> <piece>* [<values>] [<start>] [<play>] <end> [<metadata>])");
		LUDEMES.put("match", "(match <string> <players> <games>)");
		LUDEMES.put("games", "(games {<string>*})");
		LUDEMES.put("players", "(players <int>)");
		LUDEMES.put("board", "(board (square <int>) | (rectangle <int> <int>) <track>*)");
		LUDEMES.put("square", "(square <int>)");
		LUDEMES.put("rectangle", "(rectangle <int> <int>)");
		LUDEMES.put("track", "(track <string> {<int>*})");
		LUDEMES.put("piece", "(piece <string> Each | P1..P8 [<string>])");
		LUDEMES.put("values", "(values <int>)");
		LUDEMES.put("start", "(start <place>* [<given>])");
		LUDEMES.put("place", "(place <string> P1..P8 {<int>*})");
		LUDEMES.put("given", "(given {<int> <int>}*)");
		LUDEMES.put("play", "(play [(add)] [(step Orthogonal | Diagonal | All [capture])] [(pass)])");
		LUDEMES.put("add", "(add)");
		LUDEMES.put("step", "(step Orthogonal | Diagonal | All [capture])");
		LUDEMES.put("pass", "(pass)");
		LUDEMES.put("end", "(end <if>*)");
		LUDEMES.put("if", "(if <condition> <result>)");
		LUDEMES.put("line", "(line <int>)");
		LUDEMES.put("full", "(full)");
		LUDEMES.put("no-pieces", "(no-pieces <role>)");
		LUDEMES.put("no-moves", "(no-moves <role>)");
		LUDEMES.put("solved", "(solved)");
		LUDEMES.put("result", "(result <role> Win | Loss | Draw)");
		LUDEMES.put("metadata", "(metadata [adversarial] [hidden])");
		LUDEMES.put("option", "(option <string> <key> <item>+)");
		LUDEMES.put("item", "(item <string> <string>)");
	}

	private static final Compiler COMPILER = new Compiler();

	private String userDescription = "";
	private String fullDescription = "";
	/** Descriptions before the last compile, and the game it gave: once that game is a match's instance, these stand. */
	private String[] previous = { "", "" };
	private Game last = null;

	public static Compiler getCompiler()
	{
		return COMPILER;
	}

	/**
	 * @return The text last compiled as given, leaving out games compiled as instances of a match.
	 */
	public String userDescription()
	{
		return last != null && last.match() != null ? previous[0] : userDescription;
	}

	public String fullDescription()
	{
		return last != null && last.match() != null ? previous[1] : fullDescription;
	}

	/**
	 * Fills the options available from the description and compiles with each group's first item.
	 */
	public Game compileWithDefaults(final String desc, final GameOptions options, final boolean isVerbose)
	{
		Arrays.fill(options.currentOptions(), 0);
		return compileWithOptions(desc, options, isVerbose);
	}

	/**
	 * Compiles with the current items of the given options (defaults when null).
	 */
	public synchronized Game compileWithOptions(final String desc, final GameOptions options, final boolean isVerbose)
	{
		final GameOptions gameOptions = options == null ? new GameOptions() : options;
		String text = desc;
		int group = 0;
		final List<Node> nodes = new Parser(desc).parseAll();
		for (int n = nodes.size() - 1; n >= 0; n--)
			if (nodes.get(n).name.equals("option"))
				text = text.substring(0, nodes.get(n).start) + text.substring(nodes.get(n).end);
		for (final Node node : nodes)
			if (node.name.equals("option"))
			{
				if (group >= GameOptions.MAX_OPTION_GROUPS)
					throw node.error("too many option groups");
				final List<Option> items = gameOptions.optionsAvailable()[group];
				items.clear();
				for (final Node item : node.nodes(2))
					items.add(new Option(Arrays.asList(node.string(0), item.string(0)), item.string(1)));
				if (gameOptions.currentOptions()[group] >= items.size())
					gameOptions.currentOptions()[group] = 0;
				text = text.replace(node.atom(1), items.get(gameOptions.currentOptions()[group]).value());
				group++;
			}
		for (; group < GameOptions.MAX_OPTION_GROUPS; group++)
			gameOptions.optionsAvailable()[group].clear();
		final List<Node> roots = new Parser(text).parseAll();
		if (roots.size() != 1)
			throw new IllegalArgumentException("The description must hold one game or match, not " + roots.size() + " forms.");
		final Game game = build(roots.get(0));
		game.setGameOptions(gameOptions);
		if (game.hasMatches())
			for (final Instance instance : game.instances())
				instance.setGame(compileWithDefaults(shippedGame(instance.gameName()), new GameOptions(), isVerbose));
		previous = new String[] { userDescription(), fullDescription() };
		userDescription = desc;
		fullDescription = text.trim();
		last = game;
		return game;
	}

	/**
	 * @return The description of the shipped game of this name.
	 */
	private static String shippedGame(final String name)
	{
		for (final String path : GameLoader.listGames())
			if (path.endsWith("/" + name + ".lud"))
				try (final InputStream in = Compiler.class.getResourceAsStream(path))
				{
					return new String(in.readAllBytes(), StandardCharsets.UTF_8);
				}
				catch (final IOException e)
				{
					throw new UncheckedIOException(e);
				}
		throw new IllegalArgumentException("There is no game " + name + ".");
	}

	//-------------------------------------------------------------------------

	private static Game build(final Node root)
	{
		final int players = root.child("players", true).integer(0);
		if (root.name.equals("match"))
		{
			final List<Instance> instances = new ArrayList<Instance>();
			for (final Object name : root.child("games", true).list(0))
				instances.add(new Instance((String) name));
			return new Game(root.string(0), players, new Equipment(new Component[1], new Container[0]), null, null, new ArrayList<Move>(), 0, instances.toArray(new Instance[0]));
		}
		if (!root.name.equals("game"))
			throw root.error("expected game or match");
		final Node boardNode = root.child("board", true);
		final Node shape = boardNode.nodes(0).get(0);
		final Board board = shape.name.equals("square") ? new Board(shape.integer(0), shape.integer(0)) : new Board(shape.integer(0), shape.integer(1));
		for (final Node track : boardNode.nodes(0))
			if (track.name.equals("track"))
				board.tracks().put(track.string(0), ints(track.list(1)));
		final List<Component> components = new ArrayList<Component>();
		components.add(null);
		for (final Node piece : root.nodes(0))
			if (piece.name.equals("piece"))
			{
				if (Piece.class.getResource("/svg/" + piece.string(0) + ".svg") == null)
					throw piece.error("no picture svg/" + piece.string(0) + ".svg");
				final RoleType owner = piece.role(1);
				for (int p = owner == RoleType.Each ? 1 : owner.ordinal(); p <= (owner == RoleType.Each ? players : owner.ordinal()); p++)
					components.add(new Piece(piece.string(0), p, components.size(), piece.args.size() > 2 ? piece.string(2) : null));
			}
		final Node values = root.child("values", false);
		final List<Move> startMoves = new ArrayList<Move>();
		final Node start = root.child("start", false);
		if (start != null)
			for (final Node place : start.nodes(0))
			{
				if (place.name.equals("given"))
				{
					final int[] pairs = ints(place.list(0));
					for (int i = 0; i + 1 < pairs.length; i += 2)
						startMoves.add(new Move(new Action("Value", pairs[i], pairs[i], pairs[i + 1])));
					continue;
				}
				final int owner = place.role(1).ordinal();
				final Component piece = components.stream().filter(c -> c != null && c.name().equals(place.string(0)) && c.owner() == owner).findFirst().orElseThrow(() -> place.error("no piece " + place.string(0) + " for " + place.role(1)));
				for (final int site : ints(place.list(2)))
					startMoves.add(new Move(new Action("Add", site, site, piece.index())));
			}
		final Play play = new Play();
		final Node playNode = root.child("play", false);
		if (playNode != null)
			for (final Node kind : playNode.nodes(0))
			{
				play.add |= kind.name.equals("add");
				play.pass |= kind.name.equals("pass");
				if (kind.name.equals("step"))
				{
					play.step = kind.atom(0);
					play.capture = kind.args.size() > 1 && kind.atom(1).equals("capture");
				}
			}
		final List<If> ends = new ArrayList<If>();
		for (final Node rule : root.child("end", true).nodes(0))
		{
			final Node result = rule.nodes(1).get(0);
			ends.add(new If(condition(rule.nodes(0).get(0)), new Result(result.role(0), ResultType.valueOf(result.atom(1))), null));
		}
		final Node metadata = root.child("metadata", false);
		return new Game
		(
			root.string(0), players, new Equipment(components.toArray(new Component[0]), new Container[] { board }),
			new Rules(new Phase[] { new Phase(play) }, new End(ends.toArray(new If[0]))),
			new Metadata(metadata != null && metadata.args.contains("adversarial"), metadata != null && metadata.args.contains("hidden")),
			startMoves, values == null ? 0 : values.integer(0), null
		);
	}

	private static BooleanFunction condition(final Node node)
	{
		switch (node.name)
		{
		case "line":
			final int length = node.integer(0);
			return context -> line(context, length);
		case "full":
			return context -> count(context.state(), context.board().numSites()) == context.board().numSites();
		case "no-pieces":
			final RoleType who = node.role(0);
			return context -> context.state().count(Game.player(context, who)) == 0;
		case "no-moves":
			final RoleType player = node.role(0);
			return context -> context.game().noMoves(context, Game.player(context, player));
		case "solved":
			return context ->
			{
				for (int site = 0; site < context.board().numSites(); site++)
					if (context.state().what(site) == 0 || !context.game().isCandidate(context, site, context.state().what(site)))
						return false;
				return true;
			};
		default:
			throw node.error("expected a condition");
		}
	}

	private static int count(final State state, final int sites)
	{
		int count = 0;
		for (int site = 0; site < sites; site++)
			if (state.what(site) != 0)
				count++;
		return count;
	}

	/**
	 * @return Whether the mover has the given number of pieces in a row, column or diagonal.
	 */
	private static boolean line(final Context context, final int length)
	{
		final Board board = context.board();
		final int mover = context.state().mover();
		for (int site = 0; site < board.numSites(); site++)
			for (final int[] dir : new int[][] { { 0, 1 }, { 1, 0 }, { 1, 1 }, { 1, -1 } })
			{
				int n = 0;
				int row = site / board.cols();
				int col = site % board.cols();
				while (row < board.rows() && col >= 0 && col < board.cols() && context.state().what(row * board.cols() + col) != 0
						&& context.game().owner(context.state().what(row * board.cols() + col)) == mover)
				{
					n++;
					row += dir[0];
					col += dir[1];
				}
				if (n >= length)
					return true;
			}
		return false;
	}

	private static int[] ints(final List<Object> list)
	{
		return list.stream().mapToInt(o -> Integer.parseInt((String) o)).toArray();
	}

	//-------------------------------------------------------------------------

	/**
	 * A form "(name arg ...)": args are Strings (atoms and quoted strings), Nodes and lists.
	 */
	static class Node
	{
		final String name;
		final List<Object> args = new ArrayList<Object>();
		final int line;
		final int start;
		int end;

		Node(final String name, final int line, final int start)
		{
			this.name = name;
			this.line = line;
			this.start = start;
		}

		IllegalArgumentException error(final String what)
		{
			return new IllegalArgumentException("Line " + line + ", (" + name + "): " + what + ".");
		}

		private Object arg(final int i)
		{
			if (i >= args.size())
				throw error("argument " + (i + 1) + " is missing");
			return args.get(i);
		}

		String atom(final int i)
		{
			if (!(arg(i) instanceof String))
				throw error("argument " + (i + 1) + " must be a word or string");
			return (String) args.get(i);
		}

		String string(final int i)
		{
			return atom(i);
		}

		int integer(final int i)
		{
			try
			{
				return Integer.parseInt(atom(i));
			}
			catch (final NumberFormatException e)
			{
				throw error("argument " + (i + 1) + " must be a whole number");
			}
		}

		RoleType role(final int i)
		{
			try
			{
				return RoleType.valueOf(atom(i));
			}
			catch (final IllegalArgumentException e)
			{
				throw error("unknown player or role " + atom(i));
			}
		}

		@SuppressWarnings("unchecked")
		List<Object> list(final int i)
		{
			if (!(arg(i) instanceof List))
				throw error("argument " + (i + 1) + " must be a {list}");
			return (List<Object>) args.get(i);
		}

		/**
		 * @return The nodes among the arguments from the given one on.
		 */
		List<Node> nodes(final int from)
		{
			final List<Node> nodes = new ArrayList<Node>();
			for (int i = from; i < args.size(); i++)
				if (args.get(i) instanceof Node)
					nodes.add((Node) args.get(i));
			return nodes;
		}

		Node child(final String childName, final boolean required)
		{
			for (final Node node : nodes(0))
				if (node.name.equals(childName))
					return node;
			if (required)
				throw error("(" + childName + " ...) is missing");
			return null;
		}
	}

	/**
	 * Reads the forms of a description.
	 */
	static class Parser
	{
		private final String text;
		private int pos = 0;
		private int line = 1;

		Parser(final String text)
		{
			this.text = text;
		}

		List<Node> parseAll()
		{
			final List<Node> nodes = new ArrayList<Node>();
			for (skip(); pos < text.length(); skip())
			{
				final Object form = next();
				if (!(form instanceof Node))
					throw new IllegalArgumentException("Line " + line + ": expected '(' but found " + form + ".");
				nodes.add((Node) form);
			}
			return nodes;
		}

		private void skip()
		{
			while (pos < text.length() && (Character.isWhitespace(text.charAt(pos)) || text.startsWith("//", pos)))
			{
				if (text.startsWith("//", pos))
					while (pos < text.length() && text.charAt(pos) != '\n')
						pos++;
				else if (text.charAt(pos++) == '\n')
					line++;
			}
		}

		private Object next()
		{
			final int begin = pos;
			final char c = text.charAt(pos++);
			if (c == '(' || c == '{')
			{
				final char close = c == '(' ? ')' : '}';
				final List<Object> items = new ArrayList<Object>();
				final int startLine = line;
				for (skip(); pos >= text.length() || text.charAt(pos) != close; skip())
				{
					if (pos >= text.length() || text.charAt(pos) == ')' || text.charAt(pos) == '}')
						throw new IllegalArgumentException("Line " + startLine + ": '" + c + "' is not closed by '" + close + "'.");
					items.add(next());
				}
				pos++;
				if (c == '{')
					return items;
				if (items.isEmpty() || !(items.get(0) instanceof String) || !LUDEMES.containsKey(items.get(0)))
					throw new IllegalArgumentException("Line " + startLine + ": unknown ludeme " + (items.isEmpty() ? "()" : items.get(0)) + ".");
				final Node node = new Node((String) items.get(0), startLine, begin);
				node.args.addAll(items.subList(1, items.size()));
				node.end = pos;
				return node;
			}
			if (c == '"')
			{
				final int close = text.indexOf('"', pos);
				if (close < 0)
					throw new IllegalArgumentException("Line " + line + ": string is not closed.");
				pos = close + 1;
				return text.substring(begin + 1, close);
			}
			if (c == ')' || c == '}')
				throw new IllegalArgumentException("Line " + line + ": unexpected '" + c + "'.");
			while (pos < text.length() && !Character.isWhitespace(text.charAt(pos)) && "(){}\"".indexOf(text.charAt(pos)) < 0)
				pos++;
			return text.substring(begin, pos);
		}
	}
}

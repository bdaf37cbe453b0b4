/* Stand-in for the game engine library (see README). */
package game;

import game.equipment.Equipment;
import game.equipment.component.Component;
import game.equipment.container.board.Board;
import game.functions.booleans.If;
import game.metadata.Metadata;
import game.players.Players;
import game.rules.Rules;
import game.rules.end.Result;
import game.rules.end.ResultType;
import game.rules.play.Play;
import game.rules.play.moves.BaseMoves;
import game.rules.play.moves.Moves;
import game.types.RoleType;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import main.GameOptions;
import util.AI;
import util.Context;
import util.Move;
import util.Trial;
import util.action.Action;
import util.state.State;

/**
 * A compiled game (or a match of games): its equipment, rules and start placements.
 */
public class Game
{
	private static final int[][] ORTHOGONAL = { { -1, 0 }, { 1, 0 }, { 0, -1 }, { 0, 1 } };
	private static final int[][] DIAGONAL = { { -1, -1 }, { -1, 1 }, { 1, -1 }, { 1, 1 } };

	private final String name;
	private final Players players;
	private final Equipment equipment;
	private final Rules rules;
	private final Metadata metadata;
	private final List<Move> startMoves;
	private final int maxValue;
	private final Instance[] instances;
	private GameOptions gameOptions;
	private int size = 0;
	/** The match this game is an instance of, if any. */
	Game match = null;

	public Game
	(
		final String name, final int numPlayers, final Equipment equipment, final Rules rules, final Metadata metadata,
		final List<Move> startMoves, final int maxValue, final Instance[] instances
	)
	{
		this.name = name;
		this.players = new Players(numPlayers);
		this.equipment = equipment;
		this.rules = rules;
		this.metadata = metadata;
		this.startMoves = startMoves;
		this.maxValue = maxValue;
		this.instances = instances;
		if (instances != null)
			for (final Instance instance : instances)
				instance.match = this;
	}

	public String name()
	{
		return name;
	}

	/**
	 * Sets the size in pixels the game is shown at.
	 */
	public void create(final int displaySize)
	{
		size = displaySize;
	}

	public int size()
	{
		return size;
	}

	public Players players()
	{
		return players;
	}

	public Equipment equipment()
	{
		return equipment;
	}

	public Board board()
	{
		return equipment.containers().length == 0 ? null : (Board) equipment.containers()[0];
	}

	public Rules rules()
	{
		return rules;
	}

	public Metadata metadata()
	{
		return metadata;
	}

	public GameOptions gameOptions()
	{
		return gameOptions;
	}

	public void setGameOptions(final GameOptions options)
	{
		gameOptions = options;
	}

	public boolean hasMatches()
	{
		return instances != null;
	}

	public Instance[] instances()
	{
		return instances;
	}

	/**
	 * @return The match this game is an instance of, or null.
	 */
	public Game match()
	{
		return match;
	}

	public int initialTrialLength()
	{
		return startMoves.size();
	}

	public boolean hasLargePiece()
	{
		return false;
	}

	public boolean isDeductionPuzzle()
	{
		return maxValue > 0;
	}

	/**
	 * @return The largest value a puzzle site takes (values are 1 to this).
	 */
	public int maxValue()
	{
		return maxValue;
	}

	public State stateReference()
	{
		return new State(this);
	}

	/**
	 * @return The owner of the component with this index.
	 */
	public int owner(final int what)
	{
		return maxValue > 0 ? 0 : equipment.components()[what].owner();
	}

	/**
	 * @return Whether a puzzle site's value is given at the start.
	 */
	public boolean isGiven(final int site)
	{
		for (final Move move : startMoves)
			if (move.to() == site)
				return true;
		return false;
	}

	/**
	 * @return Whether the value repeats nowhere else in the site's row and column.
	 */
	public boolean isCandidate(final Context context, final int site, final int value)
	{
		final int cols = board().cols();
		for (int other = 0; other < board().numSites(); other++)
			if (other != site && (other / cols == site / cols || other % cols == site % cols) && context.state().what(other) == value)
				return false;
		return true;
	}

	//-------------------------------------------------------------------------

	/**
	 * Starts the context's game, or its match again from the first game.
	 */
	public void start(final Context context)
	{
		if (context.match() != null)
			context.trialMatch().getTrials().clear();
		context.game().place(context);
	}

	/**
	 * Resets the trial for this game and makes the start placements as its first moves.
	 */
	public void place(final Context context)
	{
		final Trial trial = context.trial();
		trial.reset(this, stateReference());
		for (final Move placement : startMoves)
		{
			final Move move = new Move(new Action(placement.actionType(), placement.from(), placement.to(), placement.what()));
			applyAction(trial.state(), move);
			trial.moves().add(move);
		}
		trial.setNumInitPlace(startMoves.size());
		trial.positions().add(trial.state().positionKey());
	}

	/**
	 * @return The legal moves of the player to move, none when the game is over.
	 */
	public Moves moves(final Context context)
	{
		final Trial trial = context.trial();
		if (trial.legalMoves() == null)
		{
			final Moves legal = new BaseMoves(null);
			if (!trial.over())
				for (final Move move : generate(context, context.state().mover()))
					if (!rules.phases()[0].play().noRepetition() || !repeats(context, move))
						legal.moves().add(move);
			trial.setLegalMoves(legal);
		}
		return trial.legalMoves();
	}

	private List<Move> generate(final Context context, final int player)
	{
		final State state = context.state();
		final Play play = rules.phases()[0].play();
		final List<Move> moves = new ArrayList<Move>();
		final Board board = board();
		for (int site = 0; site < board.numSites(); site++)
		{
			final int what = state.what(site);
			if (maxValue > 0 && !isGiven(site))
				for (int value = 1; value <= maxValue; value++)
					if (value != what)
						moves.add(new Move(new Action("Value", site, site, value)));
			if (play.add && what == 0)
				moves.add(new Move(new Action("Add", site, site, pieceOf(player))));
			if (play.step != null && what != 0 && owner(what) == player)
				for (final int[] dir : directions(play.step))
				{
					final int row = site / board.cols() + dir[0];
					final int col = site % board.cols() + dir[1];
					if (row < 0 || col < 0 || row >= board.rows() || col >= board.cols())
						continue;
					final int to = row * board.cols() + col;
					final int there = state.what(to);
					if (there == 0 || (play.capture && owner(there) != player))
						moves.add(new Move(new Action("Step", site, to, what)));
				}
		}
		if (play.pass)
			moves.add(new Move(new Action("Pass", -1, -1, 0)));
		if (play.swap() && player == 2 && context.trial().numMoves() - context.trial().numInitPlace() == 1)
			moves.add(new Move(new Action("Swap", -1, -1, 0)));
		for (final Move move : moves)
			move.setMover(player);
		return moves;
	}

	private static int[][] directions(final String step)
	{
		if (step.equals("Orthogonal"))
			return ORTHOGONAL;
		if (step.equals("Diagonal"))
			return DIAGONAL;
		final int[][] all = Arrays.copyOf(ORTHOGONAL, 8);
		System.arraycopy(DIAGONAL, 0, all, 4, 4);
		return all;
	}

	private int pieceOf(final int player)
	{
		for (final Component component : equipment.components())
			if (component != null && component.owner() == player)
				return component.index();
		return 0;
	}

	private boolean repeats(final Context context, final Move move)
	{
		final Context copy = new Context(context);
		apply(copy, move);
		return context.trial().positions().contains(copy.state().positionKey());
	}

	//-------------------------------------------------------------------------

	/**
	 * Applies the move and its consequents, records it, checks the end rules and passes the turn.
	 */
	public Move apply(final Context context, final Move move)
	{
		final State state = context.state();
		final Trial trial = context.trial();
		if (move.mover() == 0)
			move.setMover(state.mover());
		applyAction(state, move);
		for (final Moves consequents : move.consequents())
			for (final Move consequent : consequents.moves())
				applyAction(state, consequent);
		trial.moves().add(move);
		trial.clearLegalMoves();
		if (!trial.over() && rules.end() != null)
			for (final If rule : rules.end().rules())
				if (rule.condition().eval(context))
				{
					setResult(context, rule.result());
					break;
				}
		if (!move.isSwap() && !move.actionType().equals("Remove"))
		{
			state.setPrev(state.mover());
			state.setMover(state.next());
			state.setNext(state.mover() % players.count() + 1);
		}
		trial.positions().add(state.positionKey());
		return move;
	}

	private static void applyAction(final State state, final Move move)
	{
		switch (move.actionType())
		{
		case "Add", "Value" -> state.setWhat(move.to(), move.what());
		case "Step" ->
		{
			state.setWhat(move.to(), state.what(move.from()));
			state.setWhat(move.from(), 0);
		}
		case "Remove" -> state.setWhat(move.from(), 0);
		case "Next" -> state.setNext(move.what());
		case "Swap" -> state.swapPlayers();
		default -> { /* Pass changes nothing */ }
		}
	}

	/**
	 * @return The player that a role names in the given context.
	 */
	public static int player(final Context context, final RoleType role)
	{
		return switch (role)
		{
		case Mover -> context.state().mover();
		case Next -> context.state().next();
		case Prev -> context.state().prev();
		default -> role.ordinal() <= 8 ? role.ordinal() : 0;
		};
	}

	/**
	 * @return Whether the player has no legal move (turn order and swap aside).
	 */
	public boolean noMoves(final Context context, final int player)
	{
		return generate(context, player).isEmpty();
	}

	private void setResult(final Context context, final Result result)
	{
		final State state = context.state();
		final int n = players.count();
		final int who = player(context, result.who());
		int winner = result.type() == ResultType.Win ? who : 0;
		if (result.type() == ResultType.Loss && n == 2)
			winner = 3 - who;
		for (int p = 1; p <= n; p++)
		{
			state.ranking()[p] = winner == 0 ? (1 + n) / 2.0 : (p == winner ? 1 : 2);
			state.setActive(p, false);
		}
		context.trial().setStatus(Integer.valueOf(winner));
	}

	//-------------------------------------------------------------------------

	/**
	 * Plays the game (a match through its last game) from the context's position: the given AIs choose for their
	 * players, random moves otherwise, until it is over or maxMoves (when >= 0) moves are made.
	 */
	public Trial playout
	(
		final Context context, final List<AI> ais, final double thinkingTime, final Object moveSelector,
		final Object random, final int maxNumBiasedActions, final int maxMoves, final float autoPlayThreshold
	)
	{
		// This stub ignores the move selector, random source, biased-action limit and auto-play
		// threshold, and draws moves for players without an AI uniformly from the context's rng.
		// Ludii's playout uses the given selector and random source for those moves.
		final Trial trial = context.trial();
		for (int made = 0; (!trial.over() || context.match() != null && context.nextInstance()) && (maxMoves < 0 || made < maxMoves); made++)
		{
			final Game game = context.game();
			final int agent = context.state().playerToAgent(context.state().mover());
			final AI ai = ais == null || agent >= ais.size() ? null : ais.get(agent);
			final List<Move> legal = game.moves(context).moves();
			if (legal.isEmpty())
				break;
			game.apply(context, ai != null ? ai.selectAction(game, new Context(context), thinkingTime, -1, -1) : legal.get(context.rng().nextInt(legal.size())));
		}
		return trial;
	}
}

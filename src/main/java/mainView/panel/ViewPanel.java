/*
 * Renders a board game state on a grid of rows by cols cells and turns mouse presses into moves of
 * the live game. drawState stores the graphics, the target rectangle and the cell size in fields,
 * and the helpers x, y, cell, mark and text read them, so those helpers work only after drawState
 * has set them. Drawing runs in layers: board, last move, graph and edge indices, tracks, pieces
 * or puzzle values, candidates, selection and possible moves, AI distribution, then labels. A
 * press is mapped to a row-major site and passed to click, which either selects a site in
 * SettingsGeneral or applies a legal move through the referee and then repaints.
 */
package mainView.panel;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;
import java.util.List;
import java.util.Map;
import java.util.function.IntUnaryOperator;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

import game.Game;
import game.equipment.component.Component;
import game.equipment.component.Piece;
import game.equipment.container.board.Board;
import main.SettingsColour;
import main.SettingsGeneral;
import player.GraphicsCache;
import player.PlayerApp;
import player.Settings;
import player.utils.SVGUtil;
import util.AI;
import util.Context;
import util.Move;

/**
 * The board panel: draws a game state with the Show settings and turns clicks into moves.
 */
public class ViewPanel extends JPanel
{
	private static final long serialVersionUID = 1L;

	/** Asks for a puzzle value 1..max, 0 when cancelled (tests replace it). */
	public static IntUnaryOperator askValue = max ->
	{
		final Object v = JOptionPane.showInputDialog(null, "Value:", "Puzzle", JOptionPane.QUESTION_MESSAGE, null,
				IntStream.rangeClosed(1, max).boxed().toArray(), null);
		return v == null ? 0 : ((Integer) v).intValue();
	};

	private final PlayerApp app;
	/**
	 * Drawing state set by each drawState call and read by x, y, cell, mark and text: g is the
	 * target graphics, rect the board rectangle, cols the board width in cells, and cw and ch the
	 * width and height of one cell.
	 */
	private Graphics2D g;
	private Rectangle rect;
	private int cols;
	private double cw;
	private double ch;

	/** Creates the board panel of the app's live game. */
	public ViewPanel(final PlayerApp app)
	{
		this.app = app;
		setBackground(Color.WHITE);
		addMouseListener(new MouseAdapter()
		{
			@Override
			public void mousePressed(final MouseEvent e)
			{
				final Board b = app.ref().getContext().game().board();
				final Rectangle r = placement();
				// Integer arithmetic maps the press to a row-major site: row = y·rows/height, col
				// = x·cols/width, site = row·cols + col. On an 8×8 board in a 400×400 placement, a
				// press at (130, 260) gives row 5, col 2 and site 42.
				click(e.getY() * b.rows() / r.height * b.cols() + e.getX() * b.cols() / r.width);
			}
		});
	}

	/** @return The board's rectangle in this panel, of the board's aspect ratio. */
	public Rectangle placement()
	{
		final Board b = app.ref().getContext().game().board();
		// The cell side is the smaller of the two fits, so the whole board fits and keeps its
		// rows:cols ratio; an 800×400 panel with an 8×8 board gives cell 50 and a 400×400
		// rectangle at the top left.
		final double cell = Math.min((double) getWidth() / b.cols(), (double) getHeight() / b.rows());
		return new Rectangle(0, 0, (int) (cell * b.cols()), (int) (cell * b.rows()));
	}

	@Override
	protected void paintComponent(final Graphics graphics)
	{
		super.paintComponent(graphics);
		paint((Graphics2D) graphics);
	}

	/** Draws the live game. */
	public void paint(final Graphics2D g2d)
	{
		// Clears only the board rectangle, not the rest of the panel, before drawing the live
		// context into it.
		g2d.setColor(getBackground());
		g2d.fill(placement());
		drawState(g2d, app.ref().getContext(), placement(), placement().width, app);
	}

	/** Draws the state of context into r with the current Show settings. */
	public void drawState(final Graphics2D g2d, final Context context, final Rectangle r, final int resolution, final PlayerApp player)
	{
		final Game game = context.game();
		final Board board = game.board();
		final int n = board.numSites();
		final int rows = board.rows();
		g = g2d;
		rect = r;
		cols = board.cols();
		cw = (double) r.width / cols;
		ch = (double) r.height / rows;
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g.setStroke(new BasicStroke(2));
		// The cast applies to the minimum before the integer division, so 50-pixel cells give a
		// 10-point label font.
		final int small = (int) Math.min(cw, ch) / 5;
		g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, small));

		if (Settings.showBoard && SettingsColour.isCustomBoardColoursFound())
		{
			final Color[] bc = SettingsColour.getCustomBoardColour();
			for (int s = 0; s < n; s++)
			{
				// Cells where row + col is odd use the third custom colour when it is set,
				// otherwise the second, else a default tan, so without a third colour the board is
				// a single colour. The first colour, or black, outlines each cell.
				g.setColor(bc[2] != null && (s / cols + s % cols) % 2 == 1 ? bc[2] : bc[1] != null ? bc[1] : new Color(230, 200, 150));
				g.fill(cell(s, 0));
				g.setColor(bc[0] != null ? bc[0] : Color.BLACK);
				g.draw(cell(s, 0));
			}
		}
		else if (Settings.showBoard)
			g.drawImage(SVGUtil.createSVGImage(board.getSVGImage(), r.width, r.height), r.x, r.y, null);

		final List<Move> done = context.trial().moves();
		// Highlights the last move's from and to cells only once moves beyond the initial
		// placements exist; mark skips negative sites such as a pass.
		if (Settings.showLastMove && done.size() > context.trial().numInitPlace())
		{
			final Move last = done.get(done.size() - 1);
			g.setColor(new Color(255, 220, 0, 140));
			mark(last.from(), 0);
			mark(last.to(), 0);
		}

		// Edges join each site to its right and lower neighbours, and the t % cols check drops a
		// right neighbour that wraps to the next row (on 3 columns, site 2 to site 3). e counts
		// every edge whether or not anything is drawn, so indices stay the same with the graph
		// hidden: site 0 gives edge 0 to site 1 and edge 1 to site 3.
		int e = 0;
		for (int s = 0; s < n; s++)
			for (final int t : new int[] { s + 1, s + cols })
				if (t < n && (t != s + 1 || t % cols != 0))
				{
					g.setColor(Color.BLUE);
					if (Settings.showGraph)
						g.draw(new Line2D.Double(x(s), y(s), x(t), y(t)));
					g.setColor(new Color(0, 120, 0));
					if (Settings.showEdgeIndices)
						text("" + e, (x(s) + x(t)) / 2, (y(s) + y(t)) / 2);
					e++;
				}

		for (int i = 0; i < Settings.trackNames.size(); i++)
			if (Settings.trackShown.get(i))
			{
				// Track menu names carry the "Show Track " prefix, which is cut off to get the
				// board's track key.
				final int[] track = board.tracks().get(Settings.trackNames.get(i).substring("Show Track ".length()));
				final Path2D path = new Path2D.Double();
				// The path starts at the first site, so the first lineTo has zero length and the
				// rest follow the track in order.
				path.moveTo(x(track[0]), y(track[0]));
				for (final int s : track)
					path.lineTo(x(s), y(s));
				// Hues step by 0.45 per track and wrap past 1, which keeps neighbouring tracks in
				// clearly different colours.
				g.setColor(Color.getHSBColor(0.08f + i * 0.45f, 1, 0.9f));
				g.draw(path);
			}

		final int size = (int) (Math.min(cw, ch) * 0.8);
		for (int s = 0; s < n; s++)
		{
			final int what = context.containerState(0).what(s);
			if (!Settings.showPieces || what == 0)
				continue;
			if (game.isDeductionPuzzle())
			{
				// Puzzle values are drawn at half the piece size, black for given sites and blue
				// for entered ones, and the label font is then restored for later text.
				g.setFont(g.getFont().deriveFont((float) size / 2));
				g.setColor(game.isGiven(s) ? Color.BLACK : Color.BLUE);
				text("" + what, x(s), y(s));
				g.setFont(g.getFont().deriveFont((float) small));
			}
			else
			{
				// The site's what value indexes the equipment's components, and the image is
				// tinted with the owner's custom colour at 80% of the smaller cell side.
				final Component c = game.equipment().components()[what];
				g.drawImage(GraphicsCache.getPieceImage((Piece) c, SettingsColour.getCustomPlayerColours()[c.owner()], size),
						(int) x(s) - size / 2, (int) y(s) - size / 2, null);
			}
		}

		if (game.isDeductionPuzzle() && SettingsGeneral.isShowCandidateValues())
		{
			// Candidates of an empty cell are laid out in a q×q grid with q =
			// ceil(sqrt(maxValue)), value v at column (v-1) % q and row (v-1) / q. With maxValue
			// 9, q is 3, value 5 sits at the cell centre and value 1 a third of a cell up and left
			// of it.
			final int q = (int) Math.ceil(Math.sqrt(game.maxValue()));
			g.setColor(Color.GRAY);
			for (int s = 0; s < n; s++)
				for (int v = 1; v <= game.maxValue(); v++)
					if (context.containerState(0).what(s) == 0 && game.isCandidate(context, s, v))
						text("" + v, x(s) + ((v - 1) % q + 0.5 - q / 2.0) * cw / q, y(s) + ((v - 1) / q + 0.5 - q / 2.0) * ch / q);
		}

		final int selected = SettingsGeneral.getIndexSelected();
		g.setColor(Color.RED);
		if (selected >= 0)
			g.draw(cell(selected, 3));
		g.setColor(new Color(0, 170, 0, 150));
		// With no selection every move's origin is marked; with a selection, only the destinations
		// of moves from it. The 0.4 inset leaves a small square at each cell centre.
		if (Settings.showPossibleMoves)
			for (final Move m : game.moves(context).moves())
				if (selected < 0 || m.from() == selected)
					mark(selected < 0 ? m.from() : m.to(), Math.min(cw, ch) * 0.4);

		final AI ai = player.ref().lastAI();
		g.setColor(Color.MAGENTA);
		// Each probability of the last AI is printed with two decimals at its move's destination,
		// a third of a cell below centre.
		if (Settings.showAIDistribution && ai != null)
			for (final Map.Entry<Move, Double> d : ai.aiDistribution().entrySet())
				text(String.format("%.2f", d.getValue()), x(d.getKey().to()), y(d.getKey().to()) + ch / 3);

		for (int s = 0; s < n; s++)
		{
			final int row = s / cols;
			final int col = s % cols;
			// Column letters start at A on the left and row numbers count up from the bottom, so
			// on 8 rows site 0 is A8.
			final String coord = (char) ('A' + col) + "" + (rows - row);
			g.setColor(Color.RED);
			// Labels go to the upper left of the cell; cell indices win when both indices and
			// coordinates are on.
			if (Settings.showCellIndices || Settings.showCoordinates)
				text(Settings.showCellIndices ? "" + s : coord, x(s) - cw / 3, y(s) - ch / 3);
			g.setColor(Color.DARK_GRAY);
			if (Settings.showAxes && col == 0)
				text("" + (rows - row), r.x + small * 0.6, y(s));
			if (Settings.showAxes && row == rows - 1)
				text("" + (char) ('A' + col), x(s), r.y + r.height - small * 0.6);
			g.setColor(Color.ORANGE.darker());
			// Faces are the squares between four cell centres, numbered row-major over
			// (rows-1)×(cols-1) and drawn at the corner this cell shares with its right and lower
			// neighbours.
			if (Settings.showFaceIndices && row < rows - 1 && col < cols - 1)
				text("" + (row * (cols - 1) + col), x(s) + cw / 2, y(s) + ch / 2);
		}
	}

	private double x(final int site)
	{
		return rect.x + (site % cols + 0.5) * cw;
	}

	private double y(final int site)
	{
		return rect.y + (site / cols + 0.5) * ch;
	}

	private Rectangle2D cell(final int site, final double inset)
	{
		// The inset is taken off every side, so cell(s, 3) is 6 pixels narrower and shorter than
		// the cell.
		return new Rectangle2D.Double(x(site) - cw / 2 + inset, y(site) - ch / 2 + inset, cw - 2 * inset, ch - 2 * inset);
	}

	/** Fills the cell of site (none for a pass) less inset on each side. */
	private void mark(final int site, final double inset)
	{
		if (site >= 0)
			g.fill(cell(site, inset));
	}

	private void text(final String s, final double cx, final double cy)
	{
		final FontMetrics fm = g.getFontMetrics();
		// Centres the string on (cx, cy): half its width to the left, and the baseline lowered by
		// half of ascent minus descent.
		g.drawString(s, (float) (cx - fm.stringWidth(s) / 2.0), (float) (cy + fm.getAscent() / 2.0 - fm.getDescent() / 2.0));
	}

	//-------------------------------------------------------------------------

	/** A click on site: selects a piece of the mover or plays the move it completes; else drops the selection. */
	void click(final int site)
	{
		final Context context = app.ref().getContext();
		final Game game = context.game();
		// Clicks are ignored when the referee reports that it is not a local player's turn.
		if (!app.ref().localTurn())
			return;
		final List<Move> legal = game.moves(context).moves();
		if (game.isDeductionPuzzle())
		{
			final int value = puzzleValue(context, site);
			// Zero means the site is given or the choice was cancelled, so nothing is played.
			if (value == 0)
				return;
			// Unless illegal moves are allowed, a non-candidate value only prints a message;
			// otherwise the matching Value move is played, and when no legal move matches, play
			// returns false and nothing happens.
			if (!SettingsGeneral.isIllegalMovesValid() && !game.isCandidate(context, site, value))
				app.view().addText(0, "Value " + value + " is not allowed there.\n");
			else
				play(legal, m -> m.actionType().equals("Value") && m.to() == site && m.what() == value);
			return;
		}
		final int selected = SettingsGeneral.getIndexSelected();
		final List<Move> from = select(legal, m -> m.actionType().equals("Step") && m.from() == site);
		// A click that completes a step from the selected site is played first, even if the
		// clicked site has step moves of its own.
		if (selected >= 0 && play(legal, m -> m.actionType().equals("Step") && m.from() == selected && m.to() == site))
			return;
		if (!from.isEmpty())
		{
			// With autoMoveTo, a piece with exactly one step plays it at once; otherwise the site
			// becomes the selection.
			if (Settings.autoMoveTo && from.size() == 1)
				play(from, m -> true);
			else
				SettingsGeneral.setIndexSelected(site);
			repaint();
			return;
		}
		// A click elsewhere plays a move only when exactly one fits: an Add to the site or, with
		// autoMoveFrom, a Step ending there. The selection is dropped either way.
		final List<Move> to = select(legal, m -> m.to() == site
				&& (m.actionType().equals("Add") || Settings.autoMoveFrom && m.actionType().equals("Step")));
		SettingsGeneral.setIndexSelected(-1);
		repaint();
		if (to.size() == 1)
			play(to, m -> true);
	}

	private static List<Move> select(final List<Move> moves, final Predicate<Move> p)
	{
		return moves.stream().filter(p).collect(Collectors.toList());
	}

	/** Plays the first of moves matching p; false when none does. */
	private boolean play(final List<Move> moves, final Predicate<Move> p)
	{
		// When several moves match, the first in list order is played; the selection is cleared
		// before applying so the repaint shows none.
		final List<Move> matching = select(moves, p);
		if (matching.isEmpty())
			return false;
		SettingsGeneral.setIndexSelected(-1);
		app.ref().applyMove(matching.get(0), false);
		repaint();
		return true;
	}

	/** @return The value to put on a puzzle site as the puzzle option says, 0 for none. */
	private int puzzleValue(final Context context, final int site)
	{
		final Game game = context.game();
		final int max = game.maxValue();
		if (game.isGiven(site))
			return 0;
		// Option 1 cycles through the values after the current one, wrapping from max to 1, and
		// takes the first allowed. With max 9 and current 9, k = 1 gives 1; an empty site (0)
		// starts at 1. With illegal values allowed this is simply the next value, and with no
		// candidate at all it returns 0.
		if (SettingsGeneral.getPuzzleDialogOption() == 1)
		{
			final int current = context.containerState(0).what(site);
			for (int k = 1; k <= max; k++)
			{
				final int v = (current + k - 1) % max + 1;
				if (SettingsGeneral.isIllegalMovesValid() || game.isCandidate(context, site, v))
					return v;
			}
			return 0;
		}
		final int[] candidates = IntStream.rangeClosed(1, max).filter(v -> game.isCandidate(context, site, v)).toArray();
		// Option 2 skips the dialog when only one candidate remains; every other case asks through
		// askValue.
		if (SettingsGeneral.getPuzzleDialogOption() == 2 && candidates.length == 1)
			return candidates[0];
		return askValue.applyAsInt(max);
	}
}

/*
 * Builds the main window content: a square board panel, with a side panel of tool buttons, four
 * read-only text tabs and Pass/Swap buttons. The panel has no layout manager; doLayout() calls
 * setResolution(), which places the board at the left and gives the rest of the width to the side
 * panel. Status and Moves text are filled from the current Context of app.ref(). Player names are
 * static and shared by the whole app, with a backup copy that restorePlayerNames() can bring back.
 */
package mainView;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Insets;
import java.util.List;
import java.util.function.Predicate;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;

import game.Game;
import mainView.panel.ViewPanel;
import player.PlayerApp;
import util.Context;
import util.Move;
import util.Trial;

/**
 * The main panel: the board on the left; tool buttons, Pass/Swap and the text tabs on the right.
 */
public class MainView extends JPanel
{
	private static final long serialVersionUID = 1L;

	/** Player names, index = player (0 unused). */
	public static String[] playerNames = new String[9];
	/**
	 * Stays null until the first backup, so restorePlayerNames() does nothing before then.
	 */
	private static String[] backupNames;

	static
	{
		// Fills every slot, index 0 included, so the array never holds a null name.
		for (int p = 0; p < playerNames.length; p++)
			playerNames[p] = "Player " + p;
	}

	/**
	 * Public flags read by paint(), so setting one takes effect on the next repaint.
	 */
	public boolean drawPassButton = false;
	public boolean drawSwapButton = false;
	public int currentWalkExtra = 0;

	private final PlayerApp app;
	private final ViewPanel gameView;
	private final JPanel side = new JPanel(new BorderLayout());
	private final JTabbedPane tabs = new JTabbedPane();
	private final JTextArea[] texts = new JTextArea[4];
	private final JButton pass = new JButton("Pass");
	private final JButton swap = new JButton("Swap");
	private int resolution;
	private boolean gameOverDisplayed = false;

	/** Creates the view of the app's game. */
	public MainView(final PlayerApp app)
	{
		// A null layout means children keep the bounds set by setResolution() and are never moved
		// by a layout manager.
		super(null);
		this.app = app;
		gameView = new ViewPanel(app);
		final JPanel tools = new JPanel(new GridLayout(1, 0));
		// Puts every button of the frame's toolbar into a single row of equal cells.
		for (final JButton b : PlayerApp.frame.buttons)
		{
			b.setMargin(new Insets(2, 2, 2, 2));
			tools.add(b);
		}
		final JPanel moveButtons = new JPanel(new FlowLayout());
		moveButtons.add(pass);
		moveButtons.add(swap);
		pass.addActionListener(e -> playLegal(Move::isPass));
		swap.addActionListener(e -> playLegal(Move::isSwap));
		final String[] titles = { "Status", "Moves", "Analysis", "Info" };
		for (int i = 0; i < texts.length; i++)
		{
			texts[i] = new JTextArea();
			texts[i].setEditable(false);
			texts[i].setLineWrap(true);
			tabs.addTab(titles[i], new JScrollPane(texts[i]));
		}
		side.add(tools, BorderLayout.NORTH);
		side.add(tabs, BorderLayout.CENTER);
		side.add(moveButtons, BorderLayout.SOUTH);
		add(gameView);
		add(side);
		// Shows the starting status and button state as soon as the view is created.
		cleanPanels();
	}

	private void playLegal(final Predicate<Move> kind)
	{
		final Context context = app.ref().getContext();
		// Plays the first legal move of the requested kind; when none is legal, the click does
		// nothing.
		context.game().moves(context).moves().stream().filter(kind).findFirst()
				.ifPresent(m -> app.ref().applyMove(m, false));
	}

	@Override
	public void doLayout()
	{
		// Keeps the board square and as large as the shorter side; for a 1200×800 panel the board
		// is 800×800 and the side panel gets 400×800 starting at x = 800.
		setResolution(Math.min(getWidth(), getHeight()));
	}

	@Override
	public void paint(final Graphics g)
	{
		// Visibility is set just before painting, so a change to the public flags shows on the
		// next repaint.
		pass.setVisible(drawPassButton);
		swap.setVisible(drawSwapButton);
		super.paint(g);
	}

	/** Keeps the current player names, for restorePlayerNames(). */
	public static void backupPlayerNames()
	{
		// A copy is kept, so later edits to playerNames do not change the backup.
		backupNames = playerNames.clone();
	}

	/** Puts back the names kept by backupPlayerNames(), if any. */
	public static void restorePlayerNames()
	{
		if (backupNames != null)
			playerNames = backupNames.clone();
	}

	/** Resets the walk step of a move animation. */
	public void resetAnimationValues()
	{
		currentWalkExtra = 0;
	}

	/** Sets whether the result of the finished game is already in the Status tab. */
	public void setGameOverDisplayed(final Boolean displayed)
	{
		gameOverDisplayed = displayed.booleanValue();
	}

	/** Shows the wait cursor. */
	public void startSpinner()
	{
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	}

	/** Shows the normal cursor. */
	public void stopSpinner()
	{
		setCursor(Cursor.getDefaultCursor());
	}

	/** Sets the board's side length in pixels; the tabs take the rest of the width. */
	public void setResolution(final int res)
	{
		resolution = res;
		gameView.setBounds(0, 0, res, res);
		side.setBounds(res, 0, getWidth() - res, getHeight());
		repaint();
	}

	/** @return The board's side length in pixels. */
	public int resolution()
	{
		return resolution;
	}

	/** Empties the Status, Moves and Analysis tabs, then shows who is to move and the Pass/Swap buttons once the game has started. */
	public void cleanPanels()
	{
		// Only tabs 0 to 2 are cleared; the Info tab keeps its text.
		for (int i = 0; i < 3; i++)
			clearText(i);
		// The status update and the button refresh are queued on the event thread and run after
		// the current event has been handled.
		EventQueue.invokeLater(() ->
		{
			final Context context = app.ref().getContext();
			updateStatusPanel(context.game(), context.trial(), context.state().mover());
			app.updateMoveButtons();
		});
	}

	/** Appends who is to move, or the result once the game is over, then takes the game-over steps. */
	public void updateStatusPanel(final Game game, final Trial trial, final int mover)
	{
		// While the game runs, one "to move" line is appended on each call; the text is cleared
		// only by cleanPanels().
		if (!trial.over())
			addText(0, playerNames[trial.state().playerToAgent(mover)] + " to move.\n");
		else if (!gameOverDisplayed)
		{
			// The flag is set before anything else, so the result line and gameOverTasks() run
			// only once until setGameOverDisplayed(false) resets it.
			gameOverDisplayed = true;
			final int winner = trial.status();
			// A status of 0 is reported as a draw; any other status is taken as the winning player
			// and mapped to its agent for the name.
			addText(0, winner == 0 ? "Draw.\n" : playerNames[trial.state().playerToAgent(winner)] + " wins.\n");
			app.ref().gameOverTasks();
		}
	}

	/** Lists the moves of the context's game being played in the Moves tab, up to the move at moveIndex. */
	public void updateMovePanel(final Context context, final int moveIndex)
	{
		final StringBuilder list = new StringBuilder();
		// Start placements are skipped and numbering starts at 1; with 2 placements and moveIndex
		// 4, trial moves 2, 3 and 4 are listed as 1, 2 and 3.
		final int placed = context.trial().numInitPlace();
		for (int i = placed; i <= moveIndex; i++)
		{
			final Move move = context.trial().moves().get(i);
			list.append(i + 1 - placed).append(". (").append(move.mover()).append(") ").append(move).append('\n');
		}
		// The whole list is rebuilt on every call instead of being appended to.
		texts[1].setText(list.toString());
	}

	/** Empties tab i (0 Status, 1 Moves, 2 Analysis, 3 Info). */
	public void clearText(final int i)
	{
		texts[i].setText("");
	}

	/** Appends text to tab i. */
	public void addText(final int i, final String text)
	{
		texts[i].append(text);
	}

	/** @return The text of tab i. */
	public String getText(final int i)
	{
		return texts[i].getText();
	}

	/** Shows tab i. */
	public void selectTab(final int i)
	{
		tabs.setSelectedIndex(i);
	}

	/** @return The board panel. */
	public ViewPanel getGameView()
	{
		return gameView;
	}

	/** @return The panels shown; the last one is the board. */
	public List<JComponent> getPanels()
	{
		return List.of(side, gameView);
	}
}

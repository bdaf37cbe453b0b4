/*
 * Exercises the move controls of the player: saving and loading trials, random moves and playouts,
 * restarting, stepping through a trial, passing and swapping, the no-repetition rule and sandbox
 * mode. Move counts are checked against the 24 start placements of the game the app opens with.
 * The move list panel (text index 1) lists only the moves after those placements, numbered from 1.
 * Trials are compared as the string of their whole move list, read on the event thread.
 */
package player;

import static org.junit.jupiter.api.Assertions.*;
import static player.AITest.*;
import static player.AppHarness.*;
import static player.MenuJobsTest.moves;

import java.io.File;
import java.nio.file.*;
import javax.swing.JButton;
import org.junit.jupiter.api.Test;

class MoveControlsTest
{
	/**
	 * Gives the trial's move list as one string, so two trials can be compared for equality.
	 */
	static String trial(final PlayerApp app)
	{
		return edt(() -> app.ref().trial().moves().toString());
	}

	@Test
	void saveAndLoadTrial() throws Exception
	{
		final PlayerApp app = start();
		load(app, "Tic-Tac-Toe.lud");
		// On the 4x4 board, player 1 adds at sites 0, 1 and 2 while player 2 takes 4 and 5. The
		// test expects this to end with Player 1's win, with Add at site 2 of piece 1 as the last
		// move.
		menu(app, "4x4");
		for (final int s : new int[] { 0, 4, 1, 5, 2 })
			click(app, s);
		final String played = trial(app);
		// The start RNG state is taken before saving, so the load can be shown to restore it byte
		// for byte.
		final byte[] rng = app.getCurrGameStartRngState().getState();
		// The chooser gets the name t and the trial is expected in t.trl, with the game options
		// written between the START and END lines.
		choose("Save Trial", new File("t"));
		final String saved = Files.readString(Path.of("t.trl"));
		assertTrue(saved.contains("Tic-Tac-Toe.lud\nSTART GAME OPTIONS\nBoard Size/4x4\nPassing/Not Allowed\nEND GAME OPTIONS\nRNG"));
		assertTrue(saved.contains("\nMove=Add 2 2 1\nrankings="));
		// Switching to Surakarta first means the load must bring back the game, its options (seen
		// in the title), the moves and the RNG state.
		load(app, "Surakarta.lud");
		choose("Load Trial", new File("t.trl"));
		assertEquals("Ludii Player - Tic-Tac-Toe (4x4, Not Allowed)", app.frame().getTitle());
		assertEquals(played, trial(app));
		assertArrayEquals(rng, app.getCurrGameStartRngState().getState());
		assertTrue(text(app, 0).endsWith("Player 1 wins.\n"));
	}

	@Test
	void restartRandomAndList()
	{
		final PlayerApp app = start();
		// One random move is saved before the playout, so the later load can be checked to bring
		// back exactly one listed move.
		menu(app, "Random Move");
		choose("Save Trial", new File("one"));
		assertTrue(text(app, 1).startsWith("1. (1) Step"));
		menu(app, "List Moves");
		assertTrue(text(app, 0).contains("Legal Moves: [Step"));
		menu(app, "Random Playout");
		final String[] listed = text(app, 1).split("\n");
		assertTrue(app.ref().trial().over());
		// A finished playout adds exactly the listed moves to the 24 placements, and its last line
		// is numbered with the list's length.
		assertEquals(24 + listed.length, moves(app));
		assertTrue(listed[listed.length - 1].startsWith(listed.length + ". "));
		// Restart goes back to the placements and empties the list panel.
		menu(app, "Restart");
		assertEquals(24, moves(app));
		assertEquals("", text(app, 1));
		// Two further moves are played, so loading one.trl must replace them and leave a single
		// line.
		menu(app, "Random Move");
		menu(app, "Random Move");
		choose("Load Trial", new File("one.trl"));
		assertEquals(1, text(app, 1).split("\n").length);
	}

	@Test
	void walkThroughTrial()
	{
		final PlayerApp app = start();
		for (int i = 0; i < 3; i++)
			menu(app, "Random Move");
		final String played = trial(app);
		menu(app, "Go To Start");
		// Previous Move at the start stays at 24, so stepping back never goes into the placements.
		menu(app, "Previous Move");
		assertEquals(24, moves(app));
		menu(app, "Next Move");
		assertEquals(25, moves(app));
		// Go To End brings back the same three moves; stepping back from 27 then gives 26.
		menu(app, "Go To End");
		assertEquals(played, trial(app));
		assertEquals(3, text(app, 1).split("\n").length);
		menu(app, "Previous Move");
		assertEquals(26, moves(app));
		// A playout from a stepped-back position keeps no saved trial to return to, and the list
		// panel then counts every move after the placements.
		menu(app, "Random Playout");
		assertNull(app.savedTrial());
		assertEquals(moves(app) - 24, text(app, 1).split("\n").length);
	}

	@Test
	void passSwapAndRules()
	{
		final PlayerApp app = start();
		// With No Repetition on, the click pairs are four steps: 24 to 18, 6 to 12, then both
		// back. The last step would restore the position after the placements, so it is not legal
		// and only three moves count: 24 + 3 = 27.
		menu(app, "No Repetition");
		for (final int s : new int[] { 24, 18, 6, 12, 18, 24, 12, 6 })
			click(app, s);
		assertEquals(27, moves(app));
		menu(app, "No Repetition");
		menu(app, "Swap Rule");
		load(app, "Tic-Tac-Toe.lud");
		// Passing is allowed and the swap rule is on, so after player 1's first move both buttons
		// are drawn for player 2.
		menu(app, "Allowed");
		click(app, 0);
		assertTrue(app.view().drawPassButton && app.view().drawSwapButton);
		// Swapping leaves player 1 played by agent 2, and the Pass that follows makes Swap and
		// Pass the last two moves of the trial.
		button(app, "Swap");
		assertEquals(2, (int) edt(() -> app.ref().context.state().playerToAgent(1)));
		button(app, "Pass");
		assertTrue(trial(app).endsWith("Swap -1 -1 0, Pass -1 -1 0]"));
		menu(app, "Swap Rule");
	}

	/**
	 * Clicks the view's button with this text on the event thread, pressing it for 0 ms, then
	 * waits through idle() before the test reads the result.
	 */
	static void button(final PlayerApp app, final String text)
	{
		edt(() -> search(app.view(), JButton.class, b -> b.getText().equals(text)).doClick(0));
		idle();
	}

	@Test
	void sandbox()
	{
		final PlayerApp app = start();
		// The end rules are kept so the test can check that leaving sandbox mode restores the same
		// object, not a copy.
		final Object end = app.ref().context.game().rules().end();
		menu(app, "Sandbox Mode (Beta)");
		// Clearing the board in sandbox mode must not end the game, and it leaves all 36 sites
		// empty.
		menu(app, "Clear Board");
		assertFalse(app.ref().trial().over());
		for (int s = 0; s < 36; s++)
			assertEquals(0, app.ref().context.state().what(s));
		// Next Player hands the turn to player 2.
		menu(app, "Next Player");
		assertEquals(2, app.ref().context.state().mover());
		// Choosing the mode again leaves it; the Clear Board item is then gone, which item()
		// reports with an AssertionError.
		menu(app, "Sandbox Mode (Beta)");
		assertSame(end, app.ref().context.game().rules().end());
		assertThrows(AssertionError.class, () -> item("Clear Board"));
		// Exit Sandbox Mode is a second way out, and it restores the same end rules.
		menu(app, "Sandbox Mode (Beta)");
		menu(app, "Exit Sandbox Mode");
		assertSame(end, app.ref().context.game().rules().end());
	}
}

/*
 * Tests analysis jobs: timing random playouts, writing the grammar, the command-line runner and
 * its estimates, the limits on deduction puzzles, the load dialog, and matches chaining several
 * games. Match tests cross instance boundaries with Random Move, Previous and Next Move, checking
 * title, move list and saved trial files.
 */
package player;

import static org.junit.jupiter.api.Assertions.*;
import static player.AITest.*;
import static player.AppHarness.*;

import java.io.File;
import java.nio.file.*;
import javax.swing.*;
import generator.Grammar;
import org.junit.jupiter.api.Test;
import analysis.Complexity;

class AnalysisTest
{
	static String cli(int code, String... args)
	{
		// The exit code is checked inside the capture, and the captured output returned.
		return out(() -> assertEquals(code, PlayerCLI.run(args)));
	}

	@Test
	void timePlayoutsAndGrammar() throws Exception
	{
		PlayerApp app = start();
		for (int i = 0; i < 2; i++)
			menu(app, "Time Random Playouts in Background");
		assertTrue(text(app, 0).contains("already in progress"));
		menu(app, "Generate Grammar");
		String g = Grammar.getGrammar().toString();
		assertTrue(text(app, 0).contains(g));
		assertEquals(g, Files.readString(Path.of("ludii-grammar-1.3.txt")));
		menu(app, "Generate Symbols");
		assertTrue(text(app, 0).contains(Grammar.getGrammar().getLudemes()));
		assertTrue(waitFor(() -> text(app, 0).contains(" random playouts/s."), 50000));
		// Background timing leaves the shown trial at the 24 moves of a fresh start.
		assertEquals(24, app.ref().trial().numMoves());
	}

	@Test
	void commandLineAndEstimates() throws Exception
	{
		assertTrue(cli(0, "--list-games").contains("/Tic-Tac-Toe.lud\n"));
		assertTrue(cli(1, "-x").startsWith("Usage"));
		assertTrue(cli(1, "--estimate", "Surakarta", "abc").startsWith("Usage"));
		assertTrue(cli(1, "--estimate", "Nope").startsWith("Unknown game"));
		assertTrue(cli(1, "--time-playouts", "Latin-Square").contains("disabled for deduction puzzles"));
		assertTrue(cli(0, "--time-playouts", "Tic-Tac-Toe").matches("\\d+ random playouts/s.\n"));
		// Four pieces on Decisions= means three estimate lines were printed.
		assertEquals(4, cli(0, "--estimate", "Tic-Tac-Toe", "0.2").split("Decisions=").length);
		assertEquals(4, cli(0, "--estimate", "Mini-Match", "0.2").split("Decisions=").length);
		// Row has three cells and each turn adds a disc until full, so a playout makes exactly
		// three moves with 3, 2 and 1 choices, averaging 2.0.
		Files.writeString(Path.of("Row.lud"), "(game \"Row\" (players 2) (board (rectangle 1 3)) (piece \"Disc\" Each) (play (add)) (end (if (full) (result Mover Draw))))");
		String r = Complexity.estimateGameTreeComplexity(new File("Row.lud").getAbsolutePath(), null, 0.1).toString();
		for (String k : new String[] { "Decisions=3.0", "Switches=3.0", "Trial Branching Factor=2.0", "State Branching Factor=2.0", "Power=0.903089" })
			assertTrue(r.contains(k), r);
	}

	@Test
	void puzzleDisablesPlayoutsEstimatesAndAI()
	{
		PlayerApp app = start();
		ai(app, "Random", 1);
		load(app, "Latin-Square.lud");
		assertNull(app.aiPlayers().get(1));
		for (String m : new String[] { "Random Playout", "Time Random Playouts", "Estimate Branching Factor", "Estimate Game Length", "Estimate Game Tree Complexity" })
			menu(app, m);
		assertEquals(6, app.ref().trial().numMoves());
		// Five pieces means four disabled-for-deduction messages across tabs 0 and 2.
		assertEquals(5, (text(app, 0) + text(app, 2)).split("disabled for deduction").length);
		menu(app, "Player Preferences...");
		assertEquals("Dialog", find(JComboBox.class, x -> true).getItemAt(0));
	}

	@Test
	void loadGameDialogAndAbout()
	{
		PlayerApp app = start();
		menuLater(app, "Load Game");
		JList<?> list = find(JList.class, x -> true);
		// The dialog opens on the first game; index 1 loads Tic-Tac-Toe, whose source appears on
		// tab 3.
		assertEquals(0, list.getSelectedIndex());
		edt(() -> list.setSelectedIndex(1));
		press("OK");
		assertTrue(text(app, 3).contains("(game \"Tic-Tac-Toe\""));
		menuLater(app, "Load Game");
		press("Cancel");
		assertEquals("Ludii Player - Tic-Tac-Toe (3x3, Not Allowed)", app.frame().getTitle());
		menuLater(app, "About");
		JOptionPane about = find(JOptionPane.class, x -> x.getIcon() != null);
		assertTrue(about.getMessage().toString().contains("Player version 0.6.0") && about.getMessage().toString().contains("Cross and Ring: plain shapes"));
		press("OK");
	}

	@Test
	void match() throws Exception
	{
		PlayerApp app = load("Tic-Tac-Toe.lud");
		click(app, 4);
		// The chooser is given plain, and plain.trl is the file loaded later.
		choose("Save Trial", new File("plain"));
		load(app, "Mini-Match.lud");
		assertTrue(app.frame().getTitle().contains("Mini-Match - Tic-Tac-Toe"));
		assertTrue(text(app, 3).contains("(match \"Mini-Match\""));
		// A match shows no option items, so looking up 4x4 fails.
		assertThrows(AssertionError.class, () -> item("4x4"));
		while (app.ref().context.instanceIndex() == 0)
			menu(app, "Random Move");
		assertEquals("Ludii Player - Mini-Match - Surakarta", app.frame().getTitle());
		int first = app.ref().context.trialMatch().getTrial(0).numMoves();
		menu(app, "Random Move");
		choose("Save Trial", new File("match"));
		String saved = Files.readString(Path.of("match.trl"));
		// Two pieces on game= means one game line; first + 26 pieces on Move= means first + 25
		// move entries.
		assertEquals(2, saved.split("game=").length);
		assertEquals(first + 26, saved.split("Move=").length);
		assertTrue(saved.contains("\nrankings="));
		final String played = MoveControlsTest.trial(app);
		choose("Load Trial", new File("match.trl"));
		assertEquals(played, MoveControlsTest.trial(app));
		edt(app::appClosedTasks);
		final PlayerApp again = restart();
		// The trial saved on close comes back unchanged in the restarted app.
		assertEquals(played, MoveControlsTest.trial(again));
		menu(again, "Restart");
		assertTrue(again.frame().getTitle().contains("Mini-Match - Tic-Tac-Toe"));
		menu(again, "Random Playout");
		assertTrue(text(again, 0).contains("Match over."));
		assertEquals("Ludii Player - Mini-Match - Surakarta", again.frame().getTitle());
		choose("Load Trial", new File("plain.trl"));
		// Loading a plain trial leaves match mode and restores its single move.
		assertEquals("Ludii Player - Tic-Tac-Toe (3x3, Not Allowed)", again.frame().getTitle());
		assertEquals(1, again.ref().trial().numMoves());
	}

	@Test
	void playoutAfterWalkInMatch()
	{
		PlayerApp app = load("Mini-Match.lud");
		for (int s : new int[] { 0, 3, 1, 4, 2 })
			click(app, s);
		// Stepping back undoes the winning move of the first game, leaving 4 move lines under the
		// Tic-Tac-Toe title.
		menu(app, "Previous Move");
		assertTrue(app.frame().getTitle().contains("Mini-Match - Tic-Tac-Toe"));
		assertEquals(4, text(app, 1).split("\n").length);
		menu(app, "Next Move");
		// Two Surakarta steps, 25 to 19 and 10 to 16, each made by clicking source then target.
		for (int s : new int[] { 25, 19, 10, 16 })
			click(app, s);
		menu(app, "Previous Move");
		menu(app, "Next Move");
		// After stepping back and forward, the playout must run on from the current position and
		// keep both steps at the head of the list.
		menu(app, "Random Playout");
		assertTrue(text(app, 0).contains("Match over."));
		assertEquals("Ludii Player - Mini-Match - Surakarta", app.frame().getTitle());
		assertTrue(text(app, 1).startsWith("1. (1) Step 25 19 1\n2. (2) Step 10 16 2\n3. "));
	}
}

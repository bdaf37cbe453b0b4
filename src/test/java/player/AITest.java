/*
 * Tests AI players: choosing them by dialog, JSON and JAR files, letting them play, judging
 * Alpha-Beta on known positions, evaluation runs and tournament files. Modal dialogs are opened
 * with menuLater, so find polls showing dialogs until the wanted component appears, and each
 * action waits for the event queue to go idle. The helpers are shared with other tests through
 * static import.
 */
package player;

import static org.junit.jupiter.api.Assertions.*;
import static player.AppHarness.*;

import java.awt.*;
import java.io.*;
import java.nio.file.*;
import java.util.function.Predicate;
import java.util.jar.*;
import java.util.concurrent.atomic.AtomicReference;
import javax.swing.*;
import javax.tools.ToolProvider;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import mainView.MainView;
import utils.*;

class AITest
{
	static <T> T find(Class<T> t, Predicate<T> p)
	{
		AtomicReference<T> r = new AtomicReference<T>();
		// Polls showing dialogs for up to 5 s; compareAndSet keeps the first hit, and null is
		// returned if none appears.
		waitFor(() -> { for (Window w : Window.getWindows()) if (w instanceof Dialog && w.isShowing()) r.compareAndSet(null, search(w, t, p)); return r.get() != null; }, 5000);
		return r.get();
	}

	static <T> T search(Container c, Class<T> type, Predicate<T> p)
	{
		T t = null;
		for (Component k : c.getComponents())
			if (t == null)
				t = type.isInstance(k) && p.test(type.cast(k)) ? type.cast(k) : k instanceof Container ? search((Container) k, type, p) : null;
		return t;
	}

	static void press(String text)
	{
		JButton b = find(JButton.class, x -> text.equals(x.getText()));
		edt(() -> b.doClick(0));
		idle();
	}

	static void choose(String item, File f)
	{
		// The chooser is modal, so the menu fires later and the chooser is then found and approved
		// from this thread.
		menuLater(null, item);
		JFileChooser c = find(JFileChooser.class, x -> true);
		edt(() -> { c.setSelectedFile(f.getAbsoluteFile()); c.approveSelection(); });
		idle();
	}

	static String out(Runnable r)
	{
		PrintStream out = System.out;
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		// Captures everything printed to System.out by any thread while r runs.
		System.setOut(new PrintStream(b));
		r.run();
		System.setOut(out);
		return b.toString();
	}

	static void ai(PlayerApp app, String json, int p)
	{
		// json is pasted in raw, so it can carry extra keys: 'From JSON','JSON File':'ai.json'
		// yields {AI:{algorithm:'From JSON','JSON File':'ai.json'}}, which org.json's lenient
		// parser accepts.
		edt(() -> app.updateSelectedAI(new JSONObject("{AI:{algorithm:" + json + "}}"), p));
	}

	static PlayerApp load(String game)
	{
		PlayerApp app = start();
		load(app, game);
		return app;
	}

	static void load(PlayerApp app, String game)
	{
		edt(() -> app.loadGameFromName(game));
		idle();
	}

	static String text(PlayerApp app, int tab)
	{
		return edt(() -> app.view().getText(tab));
	}

	@Test
	void preferencesAndSwapSides()
	{
		PlayerApp app = start();
		menu(app, "Player Preferences...");
		JComboBox<?> p1 = find(JComboBox.class, x -> true);
		edt(() -> p1.setSelectedItem("Random"));
		JSpinner t = find(JSpinner.class, x -> true);
		edt(() -> t.setValue(2.5));
		press("OK");
		assertEquals("Random 1", MainView.playerNames[1]);
		menu(app, "Swap Sides");
		// Swap Sides moves player 1's AI and its 2.5 s search time to player 2.
		assertTrue(app.aiPlayers().get(2) instanceof RandomAI);
		assertNull(app.aiPlayers().get(1));
		assertEquals(2.5, Settings.aiSearchTime[2]);
	}

	@Test
	void aiMovesAndStops()
	{
		PlayerApp app = load("Tic-Tac-Toe.lud");
		ai(app, "Random", 1);
		ai(app, "Random", 2);
		menu(app, "Play/Pause");
		assertTrue(waitFor(() -> app.ref().trial().over(), 5000));
		assertTrue(text(app, 1).startsWith("1. (1) Add"));
		PlayerApp s = start();
		ai(s, "Alpha-Beta", 1);
		menu(s, "Play/Pause");
		menu(s, "Restart");
		sleep(1500);
		// A fresh app shows 24 moves, so 24 after 1.5 s shows Restart stopped the Alpha-Beta
		// player.
		assertEquals(24, s.ref().trial().numMoves());
	}

	@Test
	void fromJsonAndJar() throws Exception
	{
		PlayerApp app = start();
		Files.writeString(Path.of("ai.json"), "{AI:{algorithm:Alpha-Beta}}");
		ai(app, "'From JSON','JSON File':'ai.json'", 2);
		assertEquals("Alpha-Beta 2", MainView.playerNames[2]);
		Files.writeString(Path.of("A.java"), "package x; public class A extends util.AI { public A() { friendlyName = \"M\"; }"
				+ " public util.Move selectAction(game.Game g, util.Context c, double s, int i, int d) { return null; } } class B {}");
		// Compiles against ../classes into the working folder, giving x/A.class and x/B.class,
		// both packed into the jar.
		ToolProvider.getSystemJavaCompiler().run(null, null, null, "-cp", "../classes", "-d", ".", "A.java");
		try (JarOutputStream jar = new JarOutputStream(new FileOutputStream("ai.jar")))
		{
			for (String c : new String[] { "x/A.class", "x/B.class" })
			{
				jar.putNextEntry(new JarEntry(c));
				jar.write(Files.readAllBytes(Path.of(c)));
			}
		}
		// Only x.A is expected, as B does not extend util.AI.
		assertEquals("[class x.A]", AIFactory.loadThirdPartyAIClasses(new File("ai.jar")).toString());
		ai(app, "'From JAR','JAR File':'ai.jar','Class Name':'x.A'", 1);
		assertEquals("M 1", MainView.playerNames[1]);
	}

	@Test
	void alphaBetaWinsBlocksAndAnswersPuzzle()
	{
		PlayerApp app = load("Tic-Tac-Toe.lud");
		for (int[] game : new int[][] { { 0, 3, 1, 4 }, { 0, 4, 1 } })
		{
			menu(app, "Restart");
			for (int s : game)
				click(app, s);
			assertEquals(2, new AlphaBetaAI().selectAction(app.ref().context.game(), app.ref().context, 1, -1, -1).to());
		}
		edt(() -> app.loadGameFromName("Tic-Tac-Toe-Puzzle.lud"));
		assertEquals(5.0, Settings.aiSearchTime[2]);
		click(app, 6);
		// Waits 7 s, beyond player 2's 5 s search time, for the AI's reply.
		assertTrue(waitFor(() -> app.ref().trial().numMoves() == 6, 7000));
	}

	@Test
	void evaluate()
	{
		PlayerApp app = load("Tic-Tac-Toe.lud");
		ai(app, "Random", 1);
		menu(app, "Evaluation Dialog...");
		JSpinner n = find(JSpinner.class, x -> true);
		edt(() -> n.setValue(3));
		press("Evaluate");
		assertTrue(waitFor(() -> text(app, 2).matches("(?s)Evaluation over 3 games:\nRandom 1: .* draws.\n.* draws.\n"), 5000));
		app.setAgentsPaused(false);
		menu(app, "Evaluate AI vs. AI");
		assertTrue(text(app, 2).contains("Cannot start evaluation"));
	}

	@Test
	void tournament() throws Exception
	{
		PlayerApp app = start();
		Files.writeString(Path.of("t.json"), "{GAMES:['No-Such-Game.lud','Tic-Tac-Toe.lud'],AGENTS:[{AI:{algorithm:Random}},{AI:{algorithm:Random}}]}");
		// The unknown first game makes the file rejected, with the message on System.out.
		assertTrue(out(() -> choose("Load Tournament File", new File("t.json"))).contains("not formatted correctly"));
		load(app, "Tic-Tac-Toe.lud");
		for (int i = 0; i < 2; i++)
		{
			menu(app, "Restart");
			// Sites 0, 3, 1, 4, 2 give player 1 the top row, so each game ends in a win.
			for (int s : new int[] { 0, 3, 1, 4, 2 })
				click(app, s);
		}
		assertNull(app.aiPlayers().get(1));
		Files.writeString(Path.of("t.json"), "{GAMES:['Tic-Tac-Toe.lud'],AGENTS:[{AI:{algorithm:Random}},{AI:{algorithm:Alpha-Beta}}]}");
		// Short search times let the tournament finish inside the 20 s wait; each \d expects a
		// single-digit count.
		Settings.aiSearchTime[1] = Settings.aiSearchTime[2] = 0.2;
		choose("Load Tournament File", new File("t.json"));
		assertTrue(waitFor(() -> text(app, 0).matches("(?s).*Agent 1 \\(Random\\): \\d wins, \\d losses, \\d draws.\nAgent 2 \\(Alpha-Beta\\).*"), 20000));
	}
}

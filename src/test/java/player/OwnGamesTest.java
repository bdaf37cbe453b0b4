/*
 * Writes small game descriptions to .lud files in the working directory and loads them through the
 * file chooser. It then checks the compile error for a piece without a picture, the drawing of a
 * rectangular board, and a game whose only end rule can never be met.
 */
package player;

import static org.junit.jupiter.api.Assertions.*;
import static player.AITest.*;
import static player.AppHarness.*;

import java.awt.Rectangle;
import java.io.File;
import java.nio.file.*;
import org.junit.jupiter.api.Test;
import analysis.Complexity;

/**
 * Game files of the user's own, loaded from file.
 */
class OwnGamesTest
{
	static void own(String name, String rest) throws Exception
	{
		Files.writeString(Path.of(name + ".lud"), "(game \"" + name + "\" (players 2)\n" + rest + ")");
		choose("Load Game from File", new File(name + ".lud"));
	}

	@Test
	void pieceWithoutPictureAndRectangleBoard() throws Exception
	{
		PlayerApp app = start();
		own("Pawns", "(board (square 3)) (piece \"Pawn\" Each) (play (add)) (end (if (full) (result Mover Draw)))");
		assertTrue(text(app, 0).contains("Line 2, (piece): no picture svg/Pawn.svg."));
		own("Rect", "(board (rectangle 3 4)) (piece \"Disc\" Each) (play (add)) (end (if (full) (result Mover Draw)))");
		Rectangle r = edt(() -> app.view().getGameView().placement());
		int[] p = ViewTest.pixels(app);
		// For TYPE_INT_RGB images, getRGB gives opaque white as -1. So the centre column must hold
		// something other than white at rows 2 and height - 3, near the top and bottom of the
		// view.
		assertNotEquals(-1, p[2 * r.width + r.width / 2]);
		assertNotEquals(-1, p[(r.height - 3) * r.width + r.width / 2]);
	}

	@Test
	void noMoveLeft() throws Exception
	{
		PlayerApp app = start();
		own("No-End", "(board (square 2)) (piece \"Disc\" Each) (play (add)) (end (if (line 5) (result Mover Win)))");
		// A line of 5 cannot fit on a 2x2 board, so playouts stop once the 4 sites are full and
		// average exactly 4 decisions.
		assertEquals(4, Complexity.estimateGameLength(app.ref().context.game(), 0.1).get("Avg Num Decisions"));
		ai(app, "Random", 1);
		menu(app, "Evaluate AI vs. AI");
		// No result is ever set, so every AI vs. AI game is counted as a draw.
		assertTrue(waitFor(() -> text(app, 2).matches("(?s).*Player 2: 0 wins, 0 losses, \\d+ draws.\n"), 5000));
		load(app, "Latin-Square.lud");
		// The Latin square is a deduction puzzle, and for those this evaluation is refused with a
		// message.
		menu(app, "Evaluate AI vs. AI");
		assertTrue(waitFor(() -> text(app, 2).contains("Evaluate AI vs. AI is disabled for deduction puzzles."), 5000));
	}
}

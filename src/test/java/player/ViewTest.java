/*
 * Checks what the game view draws and how clicks become moves: the display toggles, player and
 * board colours, automatic from and to moves, screenshots and thumbnails, the SVG viewer, and the
 * ways a puzzle value is entered. Renders are compared as whole pixel arrays from pixels(), which
 * paints the game view off screen, so any change in what is drawn shows as unequal arrays. Board
 * contents are read through what(), and moves() plays a sequence of clicks. The default game has
 * 24 start placements, and the Latin square is 4x4 with sites numbered row by row.
 */
package player;

import static org.junit.jupiter.api.Assertions.*;
import static player.AITest.*;
import static player.AppHarness.*;

import java.awt.*;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.*;
import javax.imageio.ImageIO;
import main.*;
import mainView.panel.ViewPanel;
import org.junit.jupiter.api.Test;

class ViewTest
{
	/**
	 * Paints the game view into an image the size of its placement and returns its pixels row by
	 * row, so equal renders give equal arrays.
	 */
	static int[] pixels(final PlayerApp app)
	{
		return edt(() ->
		{
			final ViewPanel v = app.view().getGameView();
			final Rectangle r = v.placement();
			final BufferedImage i = new BufferedImage(r.width, r.height, BufferedImage.TYPE_INT_RGB);
			v.paint(i.createGraphics());
			return i.getRGB(0, 0, r.width, r.height, null, 0, r.width);
		});
	}

	/**
	 * Reads the component or value at a site of container 0 on the event thread.
	 */
	static int what(final PlayerApp app, final int site)
	{
		return edt(() -> app.ref().context.containerState(0).what(site));
	}

	static void moves(final PlayerApp app, final int... sites)
	{
		for (final int s : sites)
			click(app, s);
	}

	@Test
	void showSettingsAndColours()
	{
		final PlayerApp app = start();
		// One move is played first, so the move-related toggles such as Show Last Move have
		// something to draw.
		moves(app, 24, 18);
		for (final String item : new String[] { "Show Board", "Show Pieces", "Show Graph", "Show Axes", "Show Cell Indices",
				"Show Edge Indices", "Show Face Indices", "Show Coordinates", "Show Possible Moves", "Show Last Move",
				"Show Track Inner", "Show Track Outer" })
		{
			final int[] before = pixels(app);
			menu(app, item);
			// Each item must change the render and, when toggled again, give back the same pixels,
			// so no toggle leaves anything behind.
			assertFalse(Arrays.equals(before, pixels(app)), item);
			menu(app, item);
			assertArrayEquals(before, pixels(app), item);
		}
		final int[] before = pixels(app);
		// Player 1's colour is set to red first and the board colours (only index 1, green)
		// second; each must change the render once the game preference is reloaded.
		final Color[] red = SettingsColour.originalPlayerColours();
		red[1] = Color.RED;
		edt(() -> SettingsColour.setGamePreferencePlayerColors(app.savedLudName(), red));
		edt(app::loadGameSpecificPreference);
		final int[] players = pixels(app);
		assertFalse(Arrays.equals(before, players));
		edt(() -> SettingsColour.setGamePreferenceBoardColors(app.savedLudName(), new Color[] { null, Color.GREEN, null, null, null, null, null }));
		edt(app::loadGameSpecificPreference);
		assertFalse(Arrays.equals(players, pixels(app)));
	}

	@Test
	void autoMoves()
	{
		final PlayerApp app = start();
		moves(app, 24, 18, 11, 17, 12);
		// After 24 to 18 and 11 to 17, player 1 is to move. The test expects a single click on the
		// empty site 12 to play nothing until Auto From Moves is on, and then to play the move
		// that ends there.
		assertEquals(0, what(app, 12));
		menu(app, "Auto From Moves");
		click(app, 12);
		assertNotEquals(0, what(app, 12));
		moves(app, 17, 23);
		// With Auto To Moves, one click on site 30 is expected to move its piece to 24 without a
		// second click, leaving player 2 to move.
		menu(app, "Auto To Moves");
		click(app, 30);
		assertEquals(0, what(app, 30));
		assertNotEquals(0, what(app, 24));
		assertTrue(text(app, 0).endsWith("Player 2 to move.\n"));
	}

	@Test
	void imagesAndThumbnails() throws Exception
	{
		final PlayerApp app = start();
		menu(app, "Game Screenshot");
		final File[] shots = new File(".").listFiles((d, n) -> n.startsWith("Image ") && n.endsWith(".png"));
		// The newest screenshot is expected to be as wide as the view's resolution.
		assertEquals(edt(() -> app.view().resolution()), ImageIO.read(shots[shots.length - 1]).getWidth());
		// A single click on site 24 makes no move, as the count of 24 after the export shows.
		click(app, 24);
		menu(app, "Export Thumbnails");
		final int[][] t = new int[3][];
		for (int i = 0; i < 3; i++)
		{
			final BufferedImage img = ImageIO.read(new File("thumb-Surakarta-" + "abc".charAt(i) + ".png"));
			t[i] = img.getRGB(0, 0, img.getWidth(), img.getHeight(), null, 0, img.getWidth());
		}
		// Thumbnails a and c are expected to match, and b to differ from them.
		assertFalse(Arrays.equals(t[0], t[1]));
		assertArrayEquals(t[0], t[2]);
		assertEquals(24, (int) edt(() -> app.ref().trial().numMoves()));
		// The dialog is opened with menuLater so the test can then pick Cross.svg in its list and
		// press OK.
		menuLater(app, "View SVG");
		final javax.swing.JList<?> list = find(javax.swing.JList.class, x -> true);
		edt(() -> list.setSelectedValue("/svg/Cross.svg", false));
		press("OK");
		// The SVG view is painted into 1200 by 600 pixels, and its two halves are compared at x
		// 300 and x 900.
		final BufferedImage svgs = new BufferedImage(1200, 600, BufferedImage.TYPE_INT_RGB);
		edt(() -> PlayerApp.svgView.paint(svgs.getGraphics()));
		assertNotEquals(svgs.getRGB(300, 300), svgs.getRGB(900, 300));
		final int cross = svgs.getRGB(300, 135);
		// Loading Disc.svg must change the left half at (300, 135), which must still differ from
		// the right half.
		choose("Load SVG", new File("../classes/svg/Disc.svg"));
		edt(() -> PlayerApp.svgView.paint(svgs.getGraphics()));
		assertNotEquals(cross, svgs.getRGB(300, 135));
		assertNotEquals(svgs.getRGB(300, 135), svgs.getRGB(900, 135));
	}

	@Test
	void puzzleValues()
	{
		final PlayerApp app = load("Latin-Square.lud");
		// Every value asked for in this test is 2.
		ViewPanel.askValue = max -> 2;
		menu(app, "Cycle");
		// In Cycle mode, the test expects one click on site 1 to give 2 and the next to give 3,
		// while site 0, which puzzleSolved never sets, keeps 1.
		moves(app, 1);
		assertEquals(2, what(app, 1));
		moves(app, 1, 0);
		assertEquals(3, what(app, 1));
		assertEquals(1, what(app, 0));
		menu(app, "Automatic");
		// In Automatic mode site 7 gets 3, the only value left once its row holds 1 and 4 and its
		// column holds 2 (sites 5, 6 and 11, none clicked in puzzleSolved). At site 10, the asked
		// 2 repeats site 11 in its row and is refused.
		moves(app, 7, 10);
		assertEquals(3, what(app, 7));
		assertEquals(0, what(app, 10));
		assertTrue(text(app, 0).contains("Value 2 is not allowed there."));
		menu(app, "Dialog");
		moves(app, 4);
		assertEquals(2, what(app, 4));
		final int[] before = pixels(app);
		menu(app, "Show Possible Values");
		assertFalse(Arrays.equals(before, pixels(app)));
		menu(app, "Illegal Moves Allowed");
		// Once illegal moves are allowed, the same 2 goes in at site 10.
		moves(app, 10);
		assertEquals(2, what(app, 10));
	}
}

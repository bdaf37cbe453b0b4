/*
 * Lets the user choose one SVG resource from a list and shows it twice in a shared viewer window,
 * drawn for player 1 and for player 2. Each image is made by creating a throwaway "Dot" piece,
 * setting its owner and rendering the chosen SVG through the piece in the current game's context.
 * The image size follows the viewer's width so that both images fit side by side.
 */
package mainView.dialog;

import javax.swing.JFrame;

import game.equipment.component.Piece;
import game.types.RoleType;
import mainView.SVGView;
import player.PlayerApp;
import player.utils.SVGUtil;

/**
 * Picks one of the listed SVG resources and previews it in player 1's and player 2's colours.
 */
public class SVGLoaderDialog
{
	/** Shows the choice and, unless cancelled, the SVG Viewer with the chosen image. */
	public static void showDialog(final JFrame frame, final String[] svgs, final PlayerApp app)
	{
		// The first entry starts selected, so svgs must not be empty.
		final String choice = GameLoaderDialog.showDialog(frame, svgs, svgs[0], false);
		if (choice == null)
			return;
		// The viewer window is created once and then reused by later calls.
		if (PlayerApp.svgFrame == null)
		{
			PlayerApp.svgView = new SVGView();
			PlayerApp.svgFrame = new JFrame("SVG Viewer");
			PlayerApp.svgFrame.add(PlayerApp.svgView);
			PlayerApp.svgFrame.setSize(app.defaultViewWidth, app.defaultViewHeight);
			PlayerApp.svgFrame.setLocationRelativeTo(null);
		}
		// Half the frame width minus 50, which leaves a 25-pixel margin on each side of each half;
		// an 800-pixel frame gives 350-pixel images.
		final int size = PlayerApp.svgFrame.getWidth() / 2 - 50;
		// Index 0 is unused, so the pieces are indexed by player number 1 and 2.
		final Piece[] dots = new Piece[3];
		for (int p = 1; p <= 2; p++)
		{
			dots[p] = new Piece("Dot", null, null, RoleType.P1, null, null, null, null, null, null, null);
			// The owner is set before rendering, so each image is drawn for its own player.
			dots[p].setOwner(p);
			dots[p].createPieceImageAbsoluteSVG(app.ref().getContext(), size, choice, 1.0);
		}
		PlayerApp.svgView.setImages(SVGUtil.createSVGImage(dots[1].getImageSVG(0).getSVGDocument(), size, size),
				SVGUtil.createSVGImage(dots[2].getImageSVG(0).getSVGDocument(), size, size));
		PlayerApp.svgFrame.setVisible(true);
		PlayerApp.svgView.repaint();
	}
}

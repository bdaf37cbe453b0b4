/*
 * Panel that paints two images in the left and right halves, each 25 pixels in from its half's
 * top-left corner; setImages() replaces both and asks for a repaint.
 */
package mainView;

import java.awt.Graphics;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

/**
 * Shows two images side by side (an SVG in player 1's and player 2's colours).
 */
public class SVGView extends JPanel
{
	private static final long serialVersionUID = 1L;

	private BufferedImage img1;
	private BufferedImage img2;

	/** Sets the two images to show. */
	public void setImages(final BufferedImage image1, final BufferedImage image2)
	{
		img1 = image1;
		img2 = image2;
		repaint();
	}

	@Override
	protected void paintComponent(final Graphics g)
	{
		super.paintComponent(g);
		g.drawImage(img1, 25, 25, null);
		// The second image starts 25 pixels past the middle; with the image size SVGLoaderDialog
		// uses (half the width minus 50), each image fits its own half.
		g.drawImage(img2, getWidth() / 2 + 25, 25, null);
	}
}

/*
 * Draws SVG markup into a new transparent ARGB image of the requested size, with antialiasing on.
 */
package player.utils;

import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import com.github.weisj.jsvg.attributes.ViewBox;
import com.github.weisj.jsvg.parser.LoaderContext;
import com.github.weisj.jsvg.parser.SVGLoader;

/**
 * Renders SVG text to images.
 */
public class SVGUtil
{
	/**
	 * @return The SVG drawn to fill a w x h transparent image.
	 */
	public static BufferedImage createSVGImage(final String svg, final double w, final double h)
	{
		// The size is truncated to int for the image, so 99.7 gives 99 pixels, while the view box
		// keeps the full values.
		final BufferedImage img = new BufferedImage((int) w, (int) h, BufferedImage.TYPE_INT_ARGB);
		final Graphics2D g = img.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		// The view box spans the whole image, so the drawing is scaled to w by h.
		new SVGLoader().load(new ByteArrayInputStream(svg.getBytes(StandardCharsets.UTF_8)), null, LoaderContext.createDefault())
				.render((Component) null, g, new ViewBox(0, 0, (float) w, (float) h));
		g.dispose();
		return img;
	}
}

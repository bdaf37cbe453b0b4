/*
 * Caches rendered piece images in a static map keyed by piece name, colour and pixel size, reading
 * and tinting the piece's SVG resource only on a miss; clearAllCachedImages empties the map.
 */
package player;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import game.equipment.component.Piece;
import player.utils.SVGUtil;

/**
 * Rendered piece images, cached by piece, colour and size.
 */
public class GraphicsCache
{
	private static final Map<String, BufferedImage> images = new HashMap<>();

	/** Drops every cached image. */
	public static void clearAllCachedImages()
	{
		images.clear();
	}

	/**
	 * @return The piece's SVG "/svg/NAME.svg" in the given colour, size x size.
	 */
	public static BufferedImage getPieceImage(final Piece piece, final Color colour, final int size)
	{
		// The colour enters the key as its packed RGB int, so equal colours share an entry, while
		// each new size adds another image.
		return images.computeIfAbsent(piece.name() + " " + colour.getRGB() + " " + size, k ->
		{
			try (InputStream in = GraphicsCache.class.getResourceAsStream("/svg/" + piece.name() + ".svg"))
			{
				final String svg = new String(in.readAllBytes(), StandardCharsets.UTF_8);
				return SVGUtil.createSVGImage(Piece.colourSVG(svg, colour), size, size);
			}
			catch (final IOException e)
			{
				// The lambda can't throw checked exceptions, so read errors are rethrown
				// unchecked.
				throw new UncheckedIOException(e);
			}
		});
	}
}

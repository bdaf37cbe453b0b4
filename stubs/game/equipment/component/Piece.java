/* Stand-in for the game engine library (see README). */
package game.equipment.component;

import game.types.RoleType;
import java.awt.Color;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import main.SettingsColour;
import util.Context;

/**
 * A piece, drawn from an SVG image in its owner's colour.
 */
public class Piece extends Component
{
	private String svg = null;

	public Piece(final String name, final int owner, final int index, final String credit)
	{
		super(name, owner, index, credit);
	}

	/**
	 * A piece of the given name and owner, the other arguments unused.
	 */
	public Piece(final String name, final Object a, final Object b, final RoleType owner, final Object c, final Object d,
			final Object e, final Object f, final Object g, final Object h, final Object i)
	{
		this(name, owner.ordinal(), 0, null);
	}

	public void setOwner(final int owner)
	{
		this.owner = owner;
	}

	/**
	 * Reads the SVG file (or resource) and colours it with the owner's colour.
	 */
	public void createPieceImageAbsoluteSVG(final Context context, final int size, final String path, final double scale)
	{
		try (final InputStream in = Files.exists(Paths.get(path)) ? Files.newInputStream(Paths.get(path)) : Piece.class.getResourceAsStream(path))
		{
			svg = colourSVG(new String(in.readAllBytes(), StandardCharsets.UTF_8), SettingsColour.getCustomPlayerColours()[owner]);
		}
		catch (final IOException e)
		{
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * @return The image made by the last createPieceImageAbsoluteSVG.
	 */
	public Image getImageSVG(final int state)
	{
		return new Image(svg);
	}

	/**
	 * @return The SVG text with every fill colour but "none" replaced by the given colour.
	 */
	public static String colourSVG(final String svgText, final Color colour)
	{
		final String fill = String.format("fill=\"#%06x\"", colour.getRGB() & 0xFFFFFF);
		if (!svgText.contains("fill="))
			return svgText.replaceFirst("<svg ", "<svg " + fill + " ");
		return svgText.replaceAll("fill=\"(?!none)[^\"]*\"", fill);
	}

	/**
	 * A coloured SVG document.
	 */
	public static class Image
	{
		private final String document;

		Image(final String document)
		{
			this.document = document;
		}

		public String getSVGDocument()
		{
			return document;
		}
	}
}

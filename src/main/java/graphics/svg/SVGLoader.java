/*
 * Returns the resource paths of the bundled SVG images by asking GameLoader for resources under
 * "/svg/" that end in ".svg".
 */
package graphics.svg;

import player.GameLoader;

/**
 * Lists the SVG images shipped as resources.
 */
public class SVGLoader
{
	/** @return Every "/svg/....svg" resource path. */
	public static String[] listSVGs()
	{
		return GameLoader.listResources("/svg/", ".svg");
	}
}

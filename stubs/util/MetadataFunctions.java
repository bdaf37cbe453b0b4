/* Stand-in for the game engine library (see README). */
package util;

import game.metadata.Metadata;

/**
 * Reads metadata flags.
 */
public class MetadataFunctions
{
	public static boolean getAdversarialPuzzle(final Metadata metadata)
	{
		return metadata != null && metadata.adversarialPuzzle;
	}

	public static boolean getBoardHidden(final Metadata metadata)
	{
		return metadata != null && metadata.boardHidden;
	}
}

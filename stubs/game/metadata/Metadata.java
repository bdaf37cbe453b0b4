/* Stand-in for the game engine library (see README). */
package game.metadata;

/**
 * Flags about how a game is shown and played.
 */
public class Metadata
{
	public final boolean adversarialPuzzle;
	public final boolean boardHidden;

	public Metadata(final boolean adversarialPuzzle, final boolean boardHidden)
	{
		this.adversarialPuzzle = adversarialPuzzle;
		this.boardHidden = boardHidden;
	}
}

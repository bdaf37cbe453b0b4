/* Stand-in for the game engine library (see README). */
package util.action;

/**
 * Empties a site.
 */
public class Remove extends Action
{
	public Remove(final int site, final Boolean applied)
	{
		super("Remove", site, site, 0);
	}
}

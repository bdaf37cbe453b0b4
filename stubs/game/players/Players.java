/* Stand-in for the game engine library (see README). */
package game.players;

/**
 * The players of a game.
 */
public class Players
{
	private final int count;

	public Players(final int count)
	{
		this.count = count;
	}

	public int count()
	{
		return count;
	}
}

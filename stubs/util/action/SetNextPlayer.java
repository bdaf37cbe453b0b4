/* Stand-in for the game engine library (see README). */
package util.action;

/**
 * Sets the player who moves next.
 */
public class SetNextPlayer extends Action
{
	public SetNextPlayer(final int player)
	{
		super("Next", -1, -1, player);
	}
}

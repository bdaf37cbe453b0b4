/* Stand-in for the game engine library (see README). */
package game.rules.play.moves;

/**
 * A plain list of moves, with no follow-up.
 */
public class BaseMoves extends Moves
{
	public BaseMoves(final Moves then)
	{
		if (then != null)
			moves().addAll(then.moves());
	}
}

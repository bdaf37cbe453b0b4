/* Stand-in for the game engine library (see README). */
package game.functions.booleans;

/**
 * A condition that is always true or always false.
 */
public class BooleanConstant
{
	public static BooleanFunction construct(final boolean value)
	{
		return context -> value;
	}
}

/* Stand-in for the game engine library (see README). */
package game.functions.booleans;

import util.Context;

/**
 * A condition on a position.
 */
public interface BooleanFunction
{
	boolean eval(Context context);
}

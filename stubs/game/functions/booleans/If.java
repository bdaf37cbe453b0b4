/* Stand-in for the game engine library (see README). */
package game.functions.booleans;

import game.rules.end.Result;

/**
 * An end rule: when the condition holds, the result applies.
 */
public class If
{
	private final BooleanFunction condition;
	private final Result result;

	public If(final BooleanFunction condition, final Result result, final If otherwise)
	{
		this.condition = condition;
		this.result = result;
	}

	public BooleanFunction condition()
	{
		return condition;
	}

	public Result result()
	{
		return result;
	}
}

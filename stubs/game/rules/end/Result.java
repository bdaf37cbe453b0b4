/* Stand-in for the game engine library (see README). */
package game.rules.end;

import game.types.RoleType;

/**
 * Who gets which result.
 */
public class Result
{
	private final RoleType who;
	private final ResultType type;

	public Result(final RoleType who, final ResultType type)
	{
		this.who = who;
		this.type = type;
	}

	public RoleType who()
	{
		return who;
	}

	public ResultType type()
	{
		return type;
	}
}

/* Stand-in for the game engine library (see README). */
package game.rules;

import game.rules.end.End;

/**
 * The phases and end rules of a game.
 */
public class Rules
{
	private final Phase[] phases;
	private End end;

	public Rules(final Phase[] phases, final End end)
	{
		this.phases = phases;
		this.end = end;
	}

	public Phase[] phases()
	{
		return phases;
	}

	public End end()
	{
		return end;
	}

	public void setEnd(final End end)
	{
		this.end = end;
	}
}

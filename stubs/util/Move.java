/* Stand-in for the game engine library (see README). */
package util;

import game.rules.play.moves.Moves;
import java.util.ArrayList;
import java.util.List;
import util.action.Action;

/**
 * A move: an action, its mover, and moves applied after it.
 */
public class Move
{
	private final Action action;
	private int mover;
	private final List<Moves> consequents = new ArrayList<Moves>();

	public Move(final Action action)
	{
		this.action = action;
	}

	/**
	 * @return The move written by toString().
	 */
	public static Move parse(final String str)
	{
		final String[] parts = str.trim().split(" ");
		return new Move(new Action(parts[0], Integer.parseInt(parts[1]), Integer.parseInt(parts[2]), Integer.parseInt(parts[3])));
	}

	public String actionType()
	{
		return action.type;
	}

	public boolean isPass()
	{
		return action.type.equals("Pass");
	}

	public boolean isSwap()
	{
		return action.type.equals("Swap");
	}

	public int from()
	{
		return action.from;
	}

	public int to()
	{
		return action.to;
	}

	public int what()
	{
		return action.what;
	}

	public int mover()
	{
		return mover;
	}

	public void setMover(final int mover)
	{
		this.mover = mover;
	}

	public List<Moves> consequents()
	{
		return consequents;
	}

	@Override
	public boolean equals(final Object other)
	{
		return other instanceof Move && other.toString().equals(toString());
	}

	@Override
	public int hashCode()
	{
		return toString().hashCode();
	}

	@Override
	public String toString()
	{
		return action.toString();
	}
}

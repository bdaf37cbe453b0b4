/* Stand-in for the game engine library (see README). */
package util.action;

/**
 * One change to a position: its type ("Add", "Step", "Pass", "Swap", "Value", "Remove", "Next"), sites and what.
 */
public class Action
{
	public final String type;
	public final int from;
	public final int to;
	public final int what;

	public Action(final String type, final int from, final int to, final int what)
	{
		this.type = type;
		this.from = from;
		this.to = to;
		this.what = what;
	}

	@Override
	public String toString()
	{
		return type + " " + from + " " + to + " " + what;
	}
}

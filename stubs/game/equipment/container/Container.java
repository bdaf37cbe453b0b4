/* Stand-in for the game engine library (see README). */
package game.equipment.container;

/**
 * A container of sites.
 */
public class Container
{
	private final String name;
	private final String credit;

	public Container(final String name, final String credit)
	{
		this.name = name;
		this.credit = credit;
	}

	public String name()
	{
		return name;
	}

	public String credit()
	{
		return credit;
	}
}

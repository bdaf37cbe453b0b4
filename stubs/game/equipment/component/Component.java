/* Stand-in for the game engine library (see README). */
package game.equipment.component;

/**
 * A kind of piece and its owner.
 */
public class Component
{
	private final String name;
	protected int owner;
	private final int index;
	private final String credit;

	public Component(final String name, final int owner, final int index, final String credit)
	{
		this.name = name;
		this.owner = owner;
		this.index = index;
		this.credit = credit;
	}

	public String name()
	{
		return name;
	}

	public int owner()
	{
		return owner;
	}

	/**
	 * @return The index of this component in the equipment's components.
	 */
	public int index()
	{
		return index;
	}

	public String credit()
	{
		return credit;
	}
}

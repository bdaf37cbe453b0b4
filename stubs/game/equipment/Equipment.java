/* Stand-in for the game engine library (see README). */
package game.equipment;

import game.equipment.component.Component;
import game.equipment.container.Container;

/**
 * The pieces (index 0 unused) and containers of a game.
 */
public class Equipment
{
	private final Component[] components;
	private final Container[] containers;

	public Equipment(final Component[] components, final Container[] containers)
	{
		this.components = components;
		this.containers = containers;
	}

	public Component[] components()
	{
		return components;
	}

	public Container[] containers()
	{
		return containers;
	}
}

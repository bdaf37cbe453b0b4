/* Stand-in for the game engine library (see README). */
package game.rules.end;

import game.functions.booleans.If;
import java.util.ArrayList;
import java.util.List;

/**
 * The end rules of a game, tried in order after each move.
 */
public class End
{
	private final List<If> rules = new ArrayList<If>();

	public End(final If... rules)
	{
		for (final If rule : rules)
			if (rule != null)
				this.rules.add(rule);
	}

	public List<If> rules()
	{
		return rules;
	}
}

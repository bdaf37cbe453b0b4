/* Stand-in for the game engine library (see README). */
package game.rules.play.moves;

import java.util.ArrayList;
import java.util.List;
import util.Move;

/**
 * A list of moves.
 */
public class Moves
{
	private final List<Move> moves = new ArrayList<Move>();

	public List<Move> moves()
	{
		return moves;
	}
}

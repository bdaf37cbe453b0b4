/* Stand-in for the game engine library (see README). */
package game.equipment.container.board.custom;

import game.equipment.container.board.Board;

/**
 * A board of pits.
 */
public class MancalaBoard extends Board
{
	public MancalaBoard(final int rows, final int cols)
	{
		super(rows, cols);
	}
}

/* Stand-in for the game engine library (see README). */
package game.rules;

import game.rules.play.Play;

/**
 * A phase of play.
 */
public class Phase
{
	private final Play play;

	public Phase(final Play play)
	{
		this.play = play;
	}

	public Play play()
	{
		return play;
	}
}

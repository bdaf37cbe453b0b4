/* Stand-in for the game engine library (see README). */
package game;

/**
 * One game of a match: its name and, once compiled, the game.
 */
public class Instance
{
	private final String gameName;
	private Game game;
	/** The match holding this instance. */
	Game match;

	public Instance(final String gameName)
	{
		this.gameName = gameName;
	}

	public String gameName()
	{
		return gameName;
	}

	public void setGame(final Game game)
	{
		this.game = game;
		game.match = match;
	}

	public Game getGame()
	{
		return game;
	}
}

/* Stand-in for the game engine library (see README). */
package game.rules.play;

/**
 * The kinds of move a phase allows.
 */
public class Play
{
	public boolean add;
	public boolean pass;
	public boolean capture;
	/** Step directions: "Orthogonal", "Diagonal", "All", or null for no steps. */
	public String step;
	private boolean swap;
	private boolean noRepetition;

	public boolean swap()
	{
		return swap;
	}

	public void setSwap(final boolean swap)
	{
		this.swap = swap;
	}

	public boolean noRepetition()
	{
		return noRepetition;
	}

	public void setNoRepetition(final boolean noRepetition)
	{
		this.noRepetition = noRepetition;
	}
}

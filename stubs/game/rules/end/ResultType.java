/* Stand-in for the game engine library (see README). */
package game.rules.end;

/**
 * The results a player can get.
 */
public enum ResultType
{
	Win, Loss, Draw
}

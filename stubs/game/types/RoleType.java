/* Stand-in for the game engine library (see README). */
package game.types;

/**
 * Players by number (ordinal = player) and by role.
 */
public enum RoleType
{
	Neutral, P1, P2, P3, P4, P5, P6, P7, P8, Each, Shared, Mover, Next, Prev, All
}

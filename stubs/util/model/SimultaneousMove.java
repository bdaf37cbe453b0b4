/* Stand-in for the game engine library (see README). */
package util.model;

/**
 * Players move at the same time.
 */
public class SimultaneousMove extends Model
{
	// Marker for simultaneous-move games
}

/* Stand-in for the game engine library (see README). */
package util.model;

/**
 * How players take turns: one after another unless a subclass says otherwise.
 */
public class Model
{
	// Alternating moves
}

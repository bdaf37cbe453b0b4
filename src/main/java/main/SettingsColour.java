/*
 * Keeps the colour state of the player as static fields shared across the app: default and custom
 * player colours, custom board colours with their found flags, and per-game stored preferences.
 * The stored preferences live in two lists of records, one for player colours and one for board
 * colours. Each lookup and store compares paths by their part from "/lud/" on, so one game opened
 * by different paths shares a single entry.
 */
package main;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

/**
 * Player and board colours: the ones in use and those stored per game (keyed by the game's path from "/lud/" on).
 */
public class SettingsColour
{
	/** A game's stored colours. */
	public interface Preference
	{
		String gameName();

		Color[] colours();
	}

	/** A game's player colours. */
	public record PlayerColourPreference(String gameName, Color[] colours) implements Preference {}

	/** A game's board colours (7 slots, null = default). */
	public record BoardColourPreference(String gameName, Color[] colours) implements Preference {}

	/**
	 * Default and custom colours start as two separate arrays, so changing one in place leaves the
	 * other untouched.
	 */
	private static Color[] defaultPlayerColours = originalPlayerColours();
	private static Color[] customPlayerColours = originalPlayerColours();
	private static boolean customPlayerColoursFound = false;
	/**
	 * Seven board slots, all null at start, meaning every board colour uses its default.
	 */
	private static Color[] customBoardColour = new Color[7];
	private static boolean customBoardColoursFound = false;
	private static final List<PlayerColourPreference> playerPreferences = new ArrayList<PlayerColourPreference>();
	private static final List<BoardColourPreference> boardPreferences = new ArrayList<BoardColourPreference>();

	/** @return A fresh array, index = player: 0 neutral grey, 1 white, 2 black, then distinct colours. */
	public static Color[] originalPlayerColours()
	{
		// Index 0 is the neutral colour; indices 1 to 9 cover the players, so at most nine players
		// get a distinct colour.
		return new Color[] { Color.GRAY, Color.WHITE, Color.BLACK, new Color(200, 30, 30), new Color(30, 90, 200),
				new Color(40, 160, 60), new Color(230, 200, 20), new Color(140, 60, 180), new Color(240, 130, 20),
				new Color(20, 180, 190) };
	}

	public static Color[] getDefaultPlayerColours()
	{
		return defaultPlayerColours;
	}

	public static void setDefaultPlayerColours(final Color[] colours)
	{
		defaultPlayerColours = colours;
	}

	public static Color[] getCustomPlayerColours()
	{
		return customPlayerColours;
	}

	public static void setCustomPlayerColours(final Color[] colours)
	{
		customPlayerColours = colours;
	}

	public static boolean isCustomPlayerColoursFound()
	{
		return customPlayerColoursFound;
	}

	public static void setCustomPlayerColoursFound(final boolean found)
	{
		customPlayerColoursFound = found;
	}

	/** @return Board colours: 0 lines, 1 fill or light cells, 2 dark cells; null = default. */
	public static Color[] getCustomBoardColour()
	{
		return customBoardColour;
	}

	public static void setCustomBoardColour(final Color[] colours)
	{
		customBoardColour = colours;
	}

	public static boolean isCustomBoardColoursFound()
	{
		return customBoardColoursFound;
	}

	public static void setCustomBoardColoursFound(final boolean found)
	{
		customBoardColoursFound = found;
	}

	public static List<PlayerColourPreference> getSavedPlayerColourPreferences()
	{
		return playerPreferences;
	}

	public static List<BoardColourPreference> getSavedBoardColourPreferences()
	{
		return boardPreferences;
	}

	/** @return The player colours stored for the game, else the original ones. */
	public static Color[] getGamePreferencePlayerColors(final String gamePath)
	{
		final Color[] colours = find(playerPreferences, gamePath);
		// A game with nothing stored gets a new array of the original colours, so callers can
		// modify the result without touching any shared state.
		return colours != null ? colours : originalPlayerColours();
	}

	/** @return The board colours stored for the game, else null. */
	public static Color[] getGamePreferenceBoardColors(final String gamePath)
	{
		// Unlike player colours there is no fallback here, so callers must handle null.
		return find(boardPreferences, gamePath);
	}

	/** Stores the game's player colours, replacing earlier ones. */
	public static void setGamePreferencePlayerColors(final String gamePath, final Color[] colours)
	{
		// Removing entries with the same key first leaves at most one entry per game; the new
		// entry keeps the path as given, and key() is applied again on every lookup.
		playerPreferences.removeIf(p -> key(p.gameName()).equals(key(gamePath)));
		playerPreferences.add(new PlayerColourPreference(gamePath, colours));
	}

	/** Stores the game's board colours, replacing earlier ones. */
	public static void setGamePreferenceBoardColors(final String gamePath, final Color[] colours)
	{
		boardPreferences.removeIf(p -> key(p.gameName()).equals(key(gamePath)));
		boardPreferences.add(new BoardColourPreference(gamePath, colours));
	}

	private static Color[] find(final List<? extends Preference> preferences, final String gamePath)
	{
		// Returns the first matching entry; since the setters keep one entry per key, that is the
		// only one.
		for (final Preference p : preferences)
			if (key(p.gameName()).equals(key(gamePath)))
				return p.colours();
		return null;
	}

	/** @return The game's path from "/lud/" on, so that a game finds its colours whichever way it was opened. */
	private static String key(final String gamePath)
	{
		// Example: "/data/lud/board/Go.lud" gives "/lud/board/Go.lud"; a path without "/lud/"
		// makes indexOf return -1, which Math.max turns into 0, so the whole path is the key.
		return gamePath.substring(Math.max(0, gamePath.indexOf("/lud/")));
	}
}

/*
 * Holds the player's settings as mutable static fields that menus, the referee and AI threads read
 * and write directly; the values below apply until others are assigned.
 */
package player;

import java.util.ArrayList;
import java.util.List;

/**
 * Display and play settings of the player, kept in the preferences file.
 */
public class Settings
{
	public static int defaultWidth = 1200;
	public static int defaultHeight = 600;
	public static int defaultX = -1;
	public static int defaultY = -1;
	public static boolean frameMaximised = false;

	public static boolean sandboxMode = false;
	public static boolean autoMoveFrom = false;
	public static boolean autoMoveTo = false;
	/**
	 * Copied into each phase's play rules only when a game is set, so changing it does not alter a
	 * game already set.
	 */
	public static boolean swapRule = false;
	public static boolean noRepetition = false;

	public static boolean showBoard = true;
	public static boolean showPieces = true;
	public static boolean showGraph = false;
	public static boolean showAxes = false;
	public static boolean showCellIndices = false;
	public static boolean showEdgeIndices = false;
	public static boolean showFaceIndices = false;
	public static boolean showCoordinates = false;
	public static boolean showPossibleMoves = false;
	public static boolean showLastMove = false;
	public static boolean showAIDistribution = false;
	public static boolean hideAiMoves = false;
	public static boolean showAnimation = false;
	public static boolean cursorTooltip = false;

	/** Menu labels "Show Track NAME" of the current board's tracks, and whether each is drawn. */
	public static List<String> trackNames = new ArrayList<String>();
	/**
	 * Entry i tells whether the track labelled by entry i of trackNames is drawn; MainMenu
	 * replaces both lists together.
	 */
	public static List<Boolean> trackShown = new ArrayList<Boolean>();

	/** Thinking time in seconds for each player's AI. */
	public static double[] aiSearchTime = { 1, 1, 1, 1, 1, 1, 1, 1, 1 };
}

/*
 * Holds the player's general play state as static fields, one copy per JVM, each read and written
 * through a plain getter and setter. It covers the selected site, which players are still active,
 * the game-started flag, the piece style suffix and the last error text. It also holds the puzzle
 * input mode and flags, and whether moves are sent to a network peer.
 */
package main;

/**
 * General play settings shared by the player's parts.
 */
public class SettingsGeneral
{
	/**
	 * -1 marks that no site is selected.
	 */
	private static int indexSelected = -1;
	/**
	 * Ten entries, indexed by player number, all active at start.
	 */
	private static boolean[] activePlayers = { true, true, true, true, true, true, true, true, true, true };
	private static boolean gameStarted = false;
	private static String pieceStyleExtension = "";
	private static String lastErrorMessage = "";
	private static boolean moveCoord = false;
	/**
	 * The numbering matches the item order of the combo box in SettingsDialog's Puzzle tab, which
	 * writes its selected index here.
	 */
	private static int puzzleDialogOption = 0;
	private static boolean illegalMovesValid = false;
	private static boolean showCandidateValues = false;
	private static boolean sendRemoteMove = false;

	/** @return Site selected by the user, -1 for none. */
	public static int getIndexSelected()
	{
		return indexSelected;
	}

	public static void setIndexSelected(final int index)
	{
		indexSelected = index;
	}

	/** @return Per player, whether it has neither passed nor surrendered. */
	public static boolean[] getActivePlayers()
	{
		return activePlayers;
	}

	public static void setActivePlayers(final boolean[] active)
	{
		// Replaces the array itself, so holders of the previous array no longer see changes.
		activePlayers = active;
	}

	/** This player keeps no win likelihood estimate, so a reset has nothing to clear. */
	public static void resetWinLikelihood()
	{
		// No estimate is kept.
	}

	public static boolean isGameStarted()
	{
		return gameStarted;
	}

	public static void setGameStarted(final boolean started)
	{
		gameStarted = started;
	}

	public static String getPieceStyleExtension()
	{
		return pieceStyleExtension;
	}

	public static void setPieceStyleExtension(final String extension)
	{
		pieceStyleExtension = extension;
	}

	public static String getLastErrorMessage()
	{
		return lastErrorMessage;
	}

	public static void setLastErrorMessage(final String message)
	{
		lastErrorMessage = message;
	}

	public static boolean isMoveCoord()
	{
		return moveCoord;
	}

	public static void setMoveCoord(final boolean coord)
	{
		moveCoord = coord;
	}

	/** @return How a puzzle value is entered: 0 Dialog, 1 Cycle, 2 Automatic. */
	public static int getPuzzleDialogOption()
	{
		return puzzleDialogOption;
	}

	public static void setPuzzleDialogOption(final int option)
	{
		puzzleDialogOption = option;
	}

	public static boolean isIllegalMovesValid()
	{
		return illegalMovesValid;
	}

	public static void setIllegalMovesValid(final boolean valid)
	{
		illegalMovesValid = valid;
	}

	public static boolean isShowCandidateValues()
	{
		return showCandidateValues;
	}

	public static void setShowCandidateValues(final boolean show)
	{
		showCandidateValues = show;
	}

	/** @return Whether moves go to a local network peer (a local network game is connected). */
	public static boolean isSendRemoteMove()
	{
		return sendRemoteMove;
	}

	public static void setSendRemoteMove(final boolean send)
	{
		sendRemoteMove = send;
	}
}

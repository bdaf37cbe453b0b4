/*
 * Holds the network state as static fields: the online game id and the login, the remember and
 * upload preferences, and this side's role and player number in a local network game.
 * NetworkDialog prefills its fields from these values and writes the two check boxes straight
 * back.
 */
package main;

/**
 * Network settings: the online game and login, and this side of a local network game.
 */
public class SettingsNetwork
{
	/**
	 * Fields without an initialiser start at Java's defaults, so the game id and login id are 0
	 * and both flags are false until set.
	 */
	private static int activeGameId;
	private static boolean host;
	private static int networkPlayerNumber;
	/**
	 * An empty name prefills an empty Name field in the network dialog.
	 */
	private static String loginUsername = "";
	private static int loginId;
	private static boolean rememberDetails;
	private static boolean sendGamesToDatabase;

	/** @return The site's address: system property "site.url", else the public site. */
	public static String siteAddress()
	{
		// The system property is read on every call, so setting it at run time takes effect on the
		// next call.
		return System.getProperty("site.url", "https://www.games.example");
	}

	/** @return Id of the online game being played, 0 for none. */
	public static int getActiveGameId()
	{
		return activeGameId;
	}

	public static void setActiveGameId(final int id)
	{
		activeGameId = id;
	}

	/** @return Whether this side hosts the local network game. */
	public static boolean isHost()
	{
		return host;
	}

	public static void setHost(final boolean isHost)
	{
		host = isHost;
	}

	/** @return The player this side plays in a network or online game. */
	public static int getNetworkPlayerNumber()
	{
		return networkPlayerNumber;
	}

	public static void setNetworkPlayerNumber(final int player)
	{
		networkPlayerNumber = player;
	}

	public static String getLoginUsername()
	{
		return loginUsername;
	}

	public static void setLoginUsername(final String name)
	{
		loginUsername = name;
	}

	/** @return The site's id of the logged-in user, 0 when logged out. */
	public static int getLoginId()
	{
		return loginId;
	}

	public static void setLoginId(final int id)
	{
		loginId = id;
	}

	public static boolean isRememberDetails()
	{
		return rememberDetails;
	}

	public static void setRememberDetails(final boolean remember)
	{
		rememberDetails = remember;
	}

	public static boolean isSendGamesToDatabase()
	{
		return sendGamesToDatabase;
	}

	public static void setSendGamesToDatabase(final boolean send)
	{
		sendGamesToDatabase = send;
	}
}

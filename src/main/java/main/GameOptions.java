/*
 * Holds up to four option groups of a game, each a list of Option items, together with the index
 * of the chosen item in each group. Both arrays are handed out as they are, so callers fill the
 * groups and change the choices in place, and toStrings() reads the result back.
 */
package main;

import java.util.ArrayList;
import java.util.List;

/**
 * The option groups a game offers and the item chosen in each.
 */
public class GameOptions
{
	/**
	 * Fixed size of both arrays below; a group index must lie in 0 to 3.
	 */
	public static final int MAX_OPTION_GROUPS = 4;

	@SuppressWarnings("unchecked")
	private final List<Option>[] optionsAvailable = new List[MAX_OPTION_GROUPS];
	/**
	 * Index of the chosen item per group; Java's default of 0 selects each group's first item.
	 */
	private final int[] currentOptions = new int[MAX_OPTION_GROUPS];
	private boolean optionsLoaded = false;

	public GameOptions()
	{
		for (int i = 0; i < MAX_OPTION_GROUPS; i++)
			optionsAvailable[i] = new ArrayList<Option>();
	}

	public List<Option>[] optionsAvailable()
	{
		return optionsAvailable;
	}

	public int[] currentOptions()
	{
		return currentOptions;
	}

	/**
	 * @return "Heading/Item" of the current item of each group in use.
	 */
	public List<String> toStrings()
	{
		final List<String> strings = new ArrayList<String>();
		for (int i = 0; i < MAX_OPTION_GROUPS; i++)
			if (!optionsAvailable[i].isEmpty())
				strings.add(String.join("/", optionsAvailable[i].get(currentOptions[i]).headings()));
		return strings;
	}

	public boolean hasOptions()
	{
		// Only group 0 is checked, so a game whose only items sit in later groups counts as having
		// no options.
		return !optionsAvailable[0].isEmpty();
	}

	public boolean optionsLoaded()
	{
		return optionsLoaded;
	}

	public void setOptionsLoaded(final boolean loaded)
	{
		optionsLoaded = loaded;
	}
}

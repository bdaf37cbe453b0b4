/*
 * Immutable pair of an option's headings list and its replacement text, kept exactly as given to
 * the constructor.
 */
package main;

import java.util.List;

/**
 * One item of a game's option group: its headings and the text it puts into the description.
 */
public class Option
{
	private final List<String> headings;
	private final String value;

	public Option(final List<String> headings, final String value)
	{
		this.headings = headings;
		this.value = value;
	}

	/**
	 * @return The group heading then the item heading.
	 */
	public List<String> headings()
	{
		return headings;
	}

	/**
	 * @return The text that replaces the group's key in the description.
	 */
	public String value()
	{
		return value;
	}
}

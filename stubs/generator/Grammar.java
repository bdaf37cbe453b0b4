/* Stand-in for the game engine library (see README). */
package generator;

import compiler.Compiler;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Map;

/**
 * The rules of the description language, from the compiler's own table.
 */
public class Grammar
{
	private static final Grammar GRAMMAR = new Grammar();

	public static Grammar getGrammar()
	{
		return GRAMMAR;
	}

	/**
	 * @return The ludeme names, one a line.
	 */
	public String getLudemes()
	{
		return String.join("\n", Compiler.LUDEMES.keySet()) + "\n";
	}

	/**
	 * Writes the rules to the file.
	 */
	public void export(final String file) throws IOException
	{
		try (final FileWriter writer = new FileWriter(file))
		{
			writer.write(toString());
		}
	}

	@Override
	public String toString()
	{
		final StringBuilder sb = new StringBuilder();
		for (final Map.Entry<String, String> entry : Compiler.LUDEMES.entrySet())
			sb.append("<" + entry.getKey() + "> ::= " + entry.getValue() + "\n");
		return sb.toString();
	}
}

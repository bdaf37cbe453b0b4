/*
 * Reads a game description file from disk as UTF-8 text.
 */
package main;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Reading game description files.
 */
public class FileHandling
{
	/** @return The whole text of the file at path. */
	public static String loadGameDescriptionFromFile(final String path) throws FileNotFoundException, IOException
	{
		// try-with-resources closes the stream even when reading fails; a missing file raises
		// FileNotFoundException from the constructor.
		try (final FileInputStream in = new FileInputStream(path))
		{
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}

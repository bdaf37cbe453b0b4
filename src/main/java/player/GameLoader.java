/*
 * Lists bundled resources by suffix, both when classes run from a folder and from a jar: a jar's
 * folder is read through a zip file system opened for the call, a plain folder through its path,
 * and either is walked recursively.
 */
package player;

import java.net.URI;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.stream.Stream;

/**
 * Lists the games and other files shipped as resources.
 */
public class GameLoader
{
	/** @return Every "/lud/....lud" resource path, sorted. */
	public static String[] listGames()
	{
		return listResources("/lud/", ".lud");
	}

	/**
	 * @param folder Resource folder with leading and trailing '/', e.g. "/svg/".
	 * @return Every resource path under folder ending with suffix, sorted, from the classes folder or the jar.
	 */
	public static String[] listResources(final String folder, final String suffix)
	{
		try
		{
			final URI uri = GameLoader.class.getResource(folder).toURI();
			// A null resource in try-with-resources is allowed and not closed, so only an opened
			// jar file system is closed after use.
			try (final FileSystem jar = uri.getScheme().equals("jar") ? FileSystems.newFileSystem(uri, Map.of()) : null)
			{
				final Path root = jar == null ? Paths.get(uri) : jar.getPath(folder);
				try (final Stream<Path> paths = Files.walk(root))
				{
					// Paths are made relative to the folder, prefixed with it and given '/'
					// separators, so nested files come back as "/lud/sub/x.lud".
					return paths.map(p -> folder + root.relativize(p).toString().replace('\\', '/'))
							.filter(p -> p.endsWith(suffix)).sorted().toArray(String[]::new);
				}
			}
		}
		catch (final Exception e)
		{
			// A missing folder, whose null resource fails at toURI, ends up here like any I/O
			// error.
			throw new IllegalStateException("Cannot list resources in " + folder, e);
		}
	}
}

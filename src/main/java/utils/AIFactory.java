/*
 * Creates AI instances from JSON descriptions and scans JAR files for usable AI classes; both use
 * a class loader per JAR whose parent loaded util.AI.
 */
package utils;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.json.JSONObject;

import util.AI;

/**
 * Builds AIs from their JSON descriptions.
 */
public class AIFactory
{
	/**
	 * @return The AI described by {"AI": {"algorithm": ...}} (Random, Alpha-Beta or From JAR).
	 */
	public static AI fromJson(final JSONObject json)
	{
		final JSONObject ai = json.getJSONObject("AI");
		final String algorithm = ai.getString("algorithm");
		if (algorithm.equals("Random"))
			return new RandomAI();
		if (algorithm.equals("Alpha-Beta"))
			return new AlphaBetaAI();
		// Any other name is rejected, and the reflection and I/O failures below are rethrown as
		// IllegalArgumentException as well.
		if (!algorithm.equals("From JAR"))
			throw new IllegalArgumentException("Unknown AI algorithm: " + algorithm);
		try
		{
			// This needs the JAR File and Class Name keys, and the class must have an accessible
			// no-argument constructor.
			return (AI) loader(new File(ai.getString("JAR File"))).loadClass(ai.getString("Class Name")).getDeclaredConstructor().newInstance();
		}
		catch (final ReflectiveOperationException | IOException e)
		{
			throw new IllegalArgumentException("Cannot load AI from JAR: " + e, e);
		}
	}

	/**
	 * @return The concrete classes in the jar that extend util.AI.
	 */
	public static List<Class<?>> loadThirdPartyAIClasses(final File jar)
	{
		final List<Class<?>> classes = new ArrayList<Class<?>>();
		try (final JarFile jarFile = new JarFile(jar))
		{
			final ClassLoader loader = loader(jar);
			for (final JarEntry entry : Collections.list(jarFile.entries()))
			{
				final String name = entry.getName();
				if (!name.endsWith(".class"))
					continue;
				// An entry a/b/C.class becomes the class name a.b.C once the 6-character suffix is
				// dropped.
				final Class<?> c = loader.loadClass(name.substring(0, name.length() - 6).replace('/', '.'));
				// Interfaces count as abstract, so only concrete AI subclasses are kept; one entry
				// that fails to load aborts the whole scan.
				if (AI.class.isAssignableFrom(c) && !Modifier.isAbstract(c.getModifiers()))
					classes.add(c);
			}
		}
		catch (final IOException | ClassNotFoundException e)
		{
			throw new IllegalArgumentException("Cannot read JAR " + jar + ": " + e, e);
		}
		return classes;
	}

	private static ClassLoader loader(final File jar) throws IOException
	{
		// With this parent, util.AI resolves to the same class here and in the JAR, so the cast
		// and the isAssignableFrom check hold.
		return new URLClassLoader(new URL[] { jar.toURI().toURL() }, AI.class.getClassLoader());
	}
}

/*
 * Reads a saved trial line by line into a fresh trial for the given game. Move= lines are parsed
 * and appended in file order, the RNG internal state= line becomes the generator state, and all
 * other lines are ignored. Both public loaders share load, and only the file loader closes its
 * reader.
 */
package player.game_logs;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;

import org.apache.commons.rng.core.RandomProviderDefaultState;

import game.Game;
import util.Move;
import util.Trial;

/**
 * A trial read from the trial text format: its moves and the RNG state at its start.
 */
public class MatchRecord
{
	private final Trial trial;
	private RandomProviderDefaultState rngState;

	private MatchRecord(final Game game)
	{
		trial = new Trial(game);
	}

	/** @return The record in the given trial file. */
	public static MatchRecord loadMatchRecordFromTextFile(final File file, final Game game) throws IOException
	{
		try (final FileReader reader = new FileReader(file))
		{
			return load(reader, game);
		}
	}

	/** @return The record read from the given stream. */
	public static MatchRecord loadMatchRecordFromInputStream(final InputStreamReader reader, final Game game) throws IOException
	{
		return load(reader, game);
	}

	private static MatchRecord load(final Reader in, final Game game) throws IOException
	{
		final MatchRecord record = new MatchRecord(game);
		final BufferedReader reader = new BufferedReader(in);
		for (String line = reader.readLine(); line != null; line = reader.readLine())
		{
			if (line.startsWith("Move="))
				record.trial.moves().add(Move.parse(line.substring(5)));
			else if (line.startsWith("RNG internal state="))
			{
				// After the 19-character prefix comes a comma list of signed decimal byte values;
				// a value outside -128 to 127 makes parseByte throw NumberFormatException.
				final String[] parts = line.substring(19).split(",");
				final byte[] bytes = new byte[parts.length];
				for (int i = 0; i < parts.length; i++)
					bytes[i] = Byte.parseByte(parts[i].trim());
				// Without such a line rngState stays null, and a later line replaces an earlier
				// one.
				record.rngState = new RandomProviderDefaultState(bytes);
			}
		}
		return record;
	}

	/** @return The trial holding the recorded moves. */
	public Trial trial()
	{
		return trial;
	}

	/** @return The RNG state at the start of the trial. */
	public RandomProviderDefaultState rngState()
	{
		return rngState;
	}
}

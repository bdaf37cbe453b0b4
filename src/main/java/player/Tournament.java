/*
 * Runs agents against each other over a queue of games. setupTournament fills the schedule,
 * startNextTournamentGame pops one entry, loads it and seats the agents, and gameOver, called by
 * the referee at a trial's end, tallies the result and queues the next start. PlayerApp.tournament
 * points here only while one of its games is in play.
 */
package player;

import java.awt.EventQueue;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Plays each listed game once per seating of the listed agents (agent (p - 1 + r) % n at player p in round r), one
 * game after another on the board, then writes each agent's results in the Status tab.
 */
public class Tournament
{
	private final JSONArray games;
	private final JSONArray agents;
	/** Games left to play, each {game index, round}. */
	private final List<int[]> schedule = new ArrayList<int[]>();
	private int[] current;
	/** Per agent: wins, losses, draws. */
	private final int[][] results;

	/**
	 * @param json {"GAMES": [game names], "AGENTS": [AI descriptions as AIFactory.fromJson reads them]}.
	 */
	public Tournament(final JSONObject json)
	{
		games = json.getJSONArray("GAMES");
		agents = json.getJSONArray("AGENTS");
		results = new int[agents.length()][3];
	}

	/** Lists the games to play. */
	public void setupTournament()
	{
		// Game-major order: 2 games and 3 agents give 6 entries, rounds 0 to 2 for each game.
		for (int g = 0; g < games.length(); g++)
			for (int r = 0; r < agents.length(); r++)
				schedule.add(new int[] { g, r });
	}

	/** Loads the next game with its agents and starts it, or reports the results when none is left. */
	public void startNextTournamentGame(final PlayerApp app)
	{
		if (schedule.isEmpty())
		{
			PlayerApp.tournament = null;
			String text = "Tournament over.\n";
			for (int a = 0; a < results.length; a++)
				text += "Agent " + (a + 1) + " (" + agents.getJSONObject(a).getJSONObject("AI").getString("algorithm") + "): "
						+ results[a][0] + " wins, " + results[a][1] + " losses, " + results[a][2] + " draws.\n";
			app.view().addText(0, text);
			return;
		}
		current = schedule.remove(0);
		// While it is null, the referee passes no game end to this tournament, so loading and
		// seating happen outside it.
		PlayerApp.tournament = null;
		app.loadGameFromName(games.getString(current[0]), new ArrayList<String>(), false);
		for (int p = 1; p <= app.ref().context.game().players().count(); p++)
			app.updateSelectedAI(agents.getJSONObject(agent(p)), p);
		PlayerApp.tournament = this;
		app.setAgentsPaused(false);
		app.ref().aiMove();
	}

	/** Records the result of the finished game and starts the next one. */
	public void gameOver(final PlayerApp app)
	{
		final int winner = app.ref().context.trial().status();
		for (int p = 1; p <= app.ref().context.game().players().count(); p++)
			results[agent(p)][winner == p ? 0 : winner == 0 ? 2 : 1]++;
		// Deferred so that the referee's current game-over handling finishes before the next game
		// loads.
		EventQueue.invokeLater(() -> startNextTournamentGame(app));
	}

	private int agent(final int player)
	{
		// For 3 agents in round 1, players 1, 2 and 3 get agents 1, 2 and 0; with more players
		// than agents, agents repeat.
		return (player - 1 + current[1]) % agents.length();
	}
}

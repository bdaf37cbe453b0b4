/*
 * Runs the Swing desktop player for Ludii games. It owns the main frame, the view, the referee and
 * the per-seat AI list, and handles menu commands by item text in actionPerformed and checkbox
 * toggles in itemStateChanged. Games are read from bundled resources or files, compiled with
 * either fresh default options or the options of the current game or preferences file, and started
 * in the referee's context. The RNG state is captured just before each start so restarts, saved
 * trials and network peers can reproduce the same start. Startup runs createFrame, which loads
 * preferences, compiles a game, builds the view and menus, restores AI choices and queues the
 * auto-saved trial; a shutdown hook writes the trial and preferences back.
 */
package player;

import analysis.Complexity;

import game.Game;
import game.Instance;
import game.equipment.component.Component;
import game.equipment.component.Piece;
import game.equipment.container.Container;
import game.equipment.container.board.Board;
import game.equipment.container.board.custom.MancalaBoard;
import game.functions.booleans.BooleanConstant;
import game.functions.booleans.If;
import game.rules.Phase;
import game.rules.end.End;
import game.rules.end.Result;
import game.rules.end.ResultType;
import game.rules.play.moves.BaseMoves;
import game.rules.play.moves.Moves;
import game.types.RoleType;

import generator.Grammar;

import gnu.trove.list.array.TIntArrayList;
import gnu.trove.map.hash.TObjectDoubleHashMap;

import graphics.svg.SVGLoader;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.GraphicsDevice;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.FileTime;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

import main.FileHandling;
import main.GameOptions;
import main.Option;
import main.SettingsColour;
import main.SettingsGeneral;
import main.SettingsNetwork;

import mainView.MainView;
import mainView.SVGView;
import mainView.dialog.EvaluationDialog;
import mainView.dialog.GameLoaderDialog;
import mainView.dialog.NetworkDialog;
import mainView.dialog.SVGLoaderDialog;
import mainView.dialog.SettingsDialog;
import mainView.panel.ViewPanel;

import network.DatabaseFunctions;
import network.LudiiServerSocket;

import org.apache.commons.rng.core.RandomProviderDefaultState;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import player.experiments.EvalAIsThread;
import player.game_logs.MatchRecord;
import player.utils.SVGUtil;

import util.AI;
import util.Context;
import util.MetadataFunctions;
import util.Move;
import util.Trial;
import util.action.Remove;
import util.action.SetNextPlayer;
import util.model.SimultaneousMove;

import utils.AIFactory;

/**
 * An application to play or analyse games in the Ludii General Game System.
 * 
 */
public class PlayerApp implements ActionListener, ItemListener
{
	
	//-------------------------------------------------------------------------
	
	protected static final String AppName = "Ludii Player";
	protected static final String PlayerVersion = "0.6.0";
	protected static final Color ThemeColor = new Color(190, 190, 190);
	
	//-------------------------------------------------------------------------
	
	/** The referee (mediator) between the game and the agents. */
	protected Referee ref;
	
	/** The main application frame. */
	public static JFrameList frame;
	
	/** The main display panel. */
	protected static MainView view;
	
	/** Keeps track of which window the application is on */
	public static GraphicsDevice currentGraphicsDevice = null;
	
	/**
	 * Window and view for the SVG viewer; both stay null until loadSVG first needs them and are
	 * then reused for every later SVG.
	 */
	public static JFrame svgFrame = null;
	public static SVGView svgView = null;
	
	/**
	 * Size given to the SVG viewer window when loadSVG creates it.
	 */
	public int defaultViewWidth = 1200;
	public int defaultViewHeight = 600;
	
	/**
	 * Tag written to the preferences file as VersionNumber; loadPreferences rejects and deletes a
	 * file whose tag differs from this value.
	 */
	public String currentVersion = "0.28";
	
	/**
	 * Set back to true on each restart and successful compile, and cleared whenever the trial
	 * stops being plain play from the start: trial loads, random playouts, AI changes and AI
	 * evaluations.
	 */
	public boolean canSendToDatabase = true;
	
	
	/** Which AI (if any) is assigned to each player (NULL for Human). List the same size as the number of players. */
	protected static List<AI> aiPlayers = new ArrayList<AI>(9) ;	
	/**exists as a backup for when players choose AIs and then exit games */
	protected static List<AI> onlineBackupAiPlayers = new ArrayList<AI>(9) ;
	
	/** File choosers for various purposes. */
	protected JFileChooser featureSetFileChooser;
	public JFileChooser policyWeightsFileChooser;
	public JFileChooser jsonFileChooser;
	public JFileChooser jarFileChooser;
	
	/** List of the AI's used in the current game */
	protected List<AI> liveAIs = null;
	
	/** Saved trial of current game for if agents loaded predefined moves*/
	protected static Trial savedTrial = null;
	
	/** Whether or not agents are currently suppressed. */
	protected static boolean agentsPaused = true;
	
	/** Whether or not the saved start trial should be loaded. */
	protected boolean loadTrial = false;
	
	/** List of game option strings from the last game - used to comapre a new string with to see if user involvement is required */
	protected ArrayList<String> loadedOptionStrings = new ArrayList<String>();
	
	/** Whether or not game load was succesful */
	boolean loadSuccessful = false;
	/** First time loading into the app */
	boolean firstLoad = true;
	/** Whether or not current game was loaded from memory */
	boolean loadedFromMemory = false;
	/**whether preferences are loaded and need to be ignored when loading the next game */
	boolean preferencesLoaded = false;
	
	/** Trials kept track of for when game is a match */
	public ArrayList<Trial> matchTrialsSoFar = new ArrayList<Trial>();
	/** Instances that were loaded for when game is a match */
	public TIntArrayList matchInstancesSoFar = new TIntArrayList();
	/** Index of instances the current game is on */
	public int currentGameIndexForMatch = 0;
	/** Trial kept track of for when game is a match */
	public Trial currentGameTrialInMatch = null;
	
	/** GameOtions object found when loading preferences file */
	protected GameOptions gameOptionsFromPrefs;
	
	/** RNG state at the start of the current game */
	protected RandomProviderDefaultState currGameStartRngState = null;
	
	/** File choosers for various purposes. */
	protected JFileChooser saveGameFileChooser;
	protected JFileChooser loadGameFileChooser;
	protected JFileChooser loadTrialFileChooser;
	protected JFileChooser loadTournamentFileChooser;
	
	/**
	 * Path or resource name of the loaded game description, such as a value beginning with /lud/
	 * for bundled games. It is written into saved trials, used for per-game colour lookups,
	 * recompiled by the complexity estimates and stored in the preferences file.
	 */
	private String savedLudName;
	
	/** Name of the game saved in the preferences file */
	protected String savedGameName;
	
	
	/** List of the 10 most recent games loaded */
	public String[] recentGames = new String[10];
	
	/** Tracks AI selection to add to existing preferences menu */
	public JSONObject[] aiSelected;
	
	/** Prevents multiple Time Random Playouts threads being launched */
	private Thread timeRandomPlayoutsThread = null;
	/** End rules of the game saved before entering sandbox mode */
	public End priorSandboxEndRules = null;
	/** Tournament information instantiated if one is loaded */
	public static Tournament tournament;
	
	/**
	 * Moves the loaded game to slot 0 and shifts the entries above its old slot down by one. With
	 * [A, B, C, ...] and C loaded, slots 2..1 shift to give [C, A, B, ...]; a game not in the list
	 * overwrites slot 9, so the oldest entry drops off.
	 */
	public void updateRecentGames(final String newGameName)
	{
		int gameAlreadyIncluded = -1;
		
		// find out if game had been loaded recently
		for (int i=0;i<recentGames.length;i++)
		{
			if (recentGames[i] != null &&
				recentGames[i].equals(newGameName))
				gameAlreadyIncluded = i;			
		}
		
		// A game not in the list is treated as if it sat in the last slot, so the last entry is
		// the one overwritten by the shift.
		if (gameAlreadyIncluded == -1) // not recently loaded so move all games down the list
			gameAlreadyIncluded = recentGames.length - 1;
		
		// move all games down until game being loaded is at the top
		for (int i=gameAlreadyIncluded;i>0;i--)
		{
			recentGames[i] = recentGames[i-1];
		}
		
		
		recentGames[0] = newGameName;
		
		frame.setJMenuBar(new MainMenu(this, this, ref, this));
	}
	
	/**
	 * The backup list only grows: it is padded with nulls to the size of aiPlayers and then
	 * overwritten position by position, so entries beyond the current list's size survive from
	 * earlier backups.
	 */
	public void backupAiPlayers()
	{
		while(onlineBackupAiPlayers.size() < aiPlayers.size()) onlineBackupAiPlayers.add(null);
		for(int i = 0; i < aiPlayers.size(); i++)
		{
			onlineBackupAiPlayers.set(i, aiPlayers.get(i));
		}
	}
	
	/**
	 * Copies the backup back by position; List.set does not grow a list, so aiPlayers must already
	 * be at least as long as the backup, which the padding to nine entries elsewhere provides.
	 */
	public void restoreAiPlayers()
	{
		for(int i = 0; i < onlineBackupAiPlayers.size(); i++)
		{
			aiPlayers.set(i, onlineBackupAiPlayers.get(i));
		}
	}
	
	//-------------------------------------------------------------------------
	
	public PlayerApp()
	{
		// One entry per seat 0 to 8, each defaulting to a human player, in the same JSON shape
		// that updateSelectedAI reads and appClosedTasks stores in the preferences file.
		aiSelected = new JSONObject[9];

		for(int i = 0; i < aiSelected.length; i++)
		{
			aiSelected[i] = new JSONObject()
					.put("AI", new JSONObject()
							.put("algorithm", "Human"));
		}
	}
	
	//-------------------------------------------------------------------------
	
	/**
	 * @return The referee (mediator) between the game and the agents.
	 */
	public Referee ref()
	{
		return ref;
	}
	
	//-------------------------------------------------------------------------
	
	/**
	 * @return The main application view.
	 */
	public MainView view()
	{
		return view;
	}
	
	//-------------------------------------------------------------------------
	
	/**
	 * @return The main application frame.
	 */
	public JFrame frame()
	{
		return frame;
	}
	
	//-------------------------------------------------------------------------
	
	/**
	 * @return The default width for the app.
	 */
	public static int defaultWidth()
	{
		return Settings.defaultWidth;
	}
	
	//-------------------------------------------------------------------------
	
	/**
	 * @return The default height for the app.
	 */
	public static int defaultHeight()
	{
		return Settings.defaultHeight;
	}
	
	//-------------------------------------------------------------------------
	
	/**
	 * @param paused Whether or not agent's move selection should be suppressed or not
	 */
	public void setAgentsPaused(boolean paused)
	{
		agentsPaused = paused;
	}
	
	//-------------------------------------------------------------------------
	
	/**
	 * @return Whether or not agent's move selection are supressed.
	 */
	public boolean agentsPaused()
	{
		return agentsPaused;
	}
	
	//-------------------------------------------------------------------------
	
	/**
	 * @return List of AI players in the current game
	 */
	public List<AI> aiPlayers()
	{
		return aiPlayers;
	}
	
	//-------------------------------------------------------------------------
	
	/**
	 * @param trial Trial that will be used to load moves every reset
	 */
	public void setSavedTrial(Trial trial)
	{
		savedTrial = trial;
	}
	
	//-------------------------------------------------------------------------
	
	/**
	 * @return Trial that is used to load moves every reset
	 */
	public Trial savedTrial()
	{
		return savedTrial;
	}
	
	//-------------------------------------------------------------------------

	public void calculateAgentPaused()
	{
		while (aiPlayers.size() <= 8) aiPlayers.add(null);//ensures we don't get out of bounds exception
		
		//paused if the mover has an AI or moves are simultaneous
		if (aiPlayers().get(ref.trial().state().mover()) != null)
			agentsPaused = true;
		else if (ref.getContext().model() instanceof SimultaneousMove)
			agentsPaused = true;
		else
		{
			// Reached only when the current mover has no AI assigned and the game model is not
			// simultaneous.
			agentsPaused = false;
		}
	}
	
	//-------------------------------------------------------------------------
	
	/**
	 * Restarts the current game.
	 */
	public void restartGame(final boolean fromServer)
	{
		// Pass and swap buttons are hidden first; updateMoveButtons at the end shows them again if
		// the new start position offers such moves.
		view.drawPassButton = false;
		view.drawSwapButton = false;
		// For a restart requested by the server, the snapshot is taken from the old context before
		// it is replaced. The restore below then puts that same state into the new context.
		if (fromServer)
		{
			updateCurrentGameRngInternalState();
		}
		
		SettingsGeneral.setIndexSelected(-1);
		canSendToDatabase = true;
		view.currentWalkExtra = 0;
		//set all players to not passed as restart
		SettingsGeneral.setActivePlayers(new boolean[]{true, true, true, true, true, true, true, true, true, true});//set all the players to not surrendered and not passed
		SettingsGeneral.resetWinLikelihood();
		// Agents are held and any search in progress is interrupted before the old context is
		// dropped.
		agentsPaused = true;
		ref.interruptAI();
		
		// A new Trial and Context are built for the same compiled game; the old trial object is
		// replaced, not reset.
		final Context context = new Context(ref.context.game(), new Trial(ref.context.game()));
		ref.setContext(context);
		
		// A local restart snapshots the new context's RNG as the start state; a server restart
		// instead restores the snapshot taken from the old context above, so both ends draw the
		// same values.
		if (!fromServer)
			updateCurrentGameRngInternalState();
		else
			context.rng().restoreState(currGameStartRngState);
		
		// Only a host that sends remote moves forwards the start RNG state and then the restart
		// command; network errors are printed and the local restart continues.
		if (SettingsGeneral.isSendRemoteMove() && SettingsNetwork.isHost())
		{
			try
			{
				LudiiServerSocket.sendRNGInternalState(currGameStartRngState, "", 0);
				LudiiServerSocket.sendRestartGame("", 0);
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
		
		// Start runs after the RNG handling, so any random draws during setup come from the state
		// just saved or restored.
		ref.context.game().start(context);
			
		frame.setContentPane(view);
		view.clearText(0);
		final int mover = ref.trial().state().mover();
		// The turn message uses the name of the agent mapped to the mover through playerToAgent,
		// not the mover number directly.
		final String moverText = MainView.playerNames[ref.trial().state().playerToAgent(mover)] + " to move.\n";
		view.addText(0, moverText);
		view.clearText(1);
		view.clearText(2);

		// AIs are initialised for seats 1 upwards; empty human seats are skipped.
		for (int p = 1; p < aiPlayers.size(); ++p)
			if (aiPlayers.get(p) != null)
				aiPlayers.get(p).initIfNeeded(ref.context.game(), p);

		refreshPieceImages();
		view.resetAnimationValues();
		view.repaint();
		frame.revalidate();
		// The saved trial belonged to the previous run and is discarded.
		savedTrial = null;
		view.setGameOverDisplayed(Boolean.FALSE);
		SettingsGeneral.setGameStarted(false);
		// The pause state is recomputed for the new mover before the move buttons are refreshed
		// from the legal moves.
		calculateAgentPaused();
		updateMoveButtons();//sets the pass or swap buttons to be drawn or not depending on moves.
	}
	
	///-------------------------------------------------------------------------

	/**
	 * Restarts the current game without running the playout
	 */
	public void clearBoard()
	{
		view.drawPassButton = false;
		view.drawSwapButton = false;
		
		// Puts the RNG back to the recorded start state, so the restart below repeats the same
		// random setup; loadTrial and loadDemo set currGameStartRngState from the trial record
		// before calling here.
		ref().getContext().rng().restoreState(currGameStartRngState);
		
		SettingsGeneral.setIndexSelected(-1);
		view.currentWalkExtra = 0;
		//set all players to not passed as restart
		SettingsGeneral.setActivePlayers(new boolean[]{true, true, true, true, true, true, true, true, true, true});//set all the players to not surrendered and not passed
		SettingsGeneral.resetWinLikelihood();
		
		// Unlike restartGame, the existing trial and context are reset in place rather than
		// replaced.
		ref.getContext().trial().reset(ref.context.game(), ref.context.game().stateReference());
		ref.trial().state().initialise(ref.context.game());			
		ref.context.game().start(ref.getContext());
		
		// Only a diagnostic printed when the game's initial trial length exceeds the saved trial's
		// move count; savedTrial must be non-null when this method runs.
		if (ref.context.game().initialTrialLength() > savedTrial.moves().size()) {
			System.out.println("** ref.game().initialTrialLength()=" + ref.context.game().initialTrialLength() + " but savedTrial.moves().size()=" + savedTrial.moves().size() + ".");
		}
		
		// All players 1..n are marked active and the turn order forced: mover 1, next 2, or next 1
		// for a one-player game.
		final int numPlayers = ref.context.game().players().count();
		for (int player = 1; player <= numPlayers; ++player)
			ref.trial().state().setActive(player, true);
		ref.trial().setStatus(null);
		ref.trial().state().setMover(1);
		if (numPlayers > 1)
			ref.trial().state().setNext(2);
		else
			ref.trial().state().setNext(1);
		// prev is ((n - 1) % 2) + 1: two players give 2, three players give 1, one player gives 1.
		ref.trial().state().setPrev(((numPlayers - 1) % 2) + 1);
		// The game's initial trial length is recorded as the number of initial placement moves.
		ref.trial().setNumInitPlace(ref().context.game().initialTrialLength());
			
		frame.setContentPane(view);
		refreshPieceImages();
		view.resetAnimationValues();
		view.repaint();
		frame.revalidate();
		view.setGameOverDisplayed(Boolean.FALSE);

		SettingsGeneral.setGameStarted(false);
		
	}

	//-------------------------------------------------------------------------
	
	/**
	 * updates the visibility of the pass and swap buttons based on legal moves.
	 */
	public void updateMoveButtons()
	{
		// Both flags start false and become true if any legal move in the current context is a
		// pass or a swap respectively.
		view().drawPassButton = false;
		view().drawSwapButton = false;
		
		final Moves legal = ref.getContext().game().moves(ref.getContext());
		
		for (final Move m : legal.moves())
		{
			if (m.isPass())
				view().drawPassButton = true;
			
			if (m.isSwap())
				view().drawSwapButton = true;
		}
	}
	
	//-------------------------------------------------------------------------
	
	/**
	 * Brings up a file select box, either for opening or saving.
	 * 
	 * @return The absolute path of the selected file, or null if none was selected.
	 */
	public static final String selectFile
	(
		final JFrame parent, final boolean isOpen, 
		final String relativePath,
		final String description, final String... extensions
	)
	{
		// The chooser starts in the working directory plus relativePath, for example /work with
		// /../Common/res/lud/ gives /work/../Common/res/lud/; if that folder does not exist it
		// opens in the working directory itself.
		final String baseFolder = System.getProperty("user.dir");
		SettingsGeneral.setIndexSelected(-1);
		String folder = baseFolder + relativePath;
		final File testFile = new File(folder);
		if (!testFile.exists())
			folder = baseFolder;

		final JFileChooser dlg = new JFileChooser(folder);
		dlg.setPreferredSize(new Dimension(500, 500));
		// Only files with the given extensions and directories are listed.
		final FileFilter filter = new FileNameExtensionFilter(description, extensions);
		dlg.setFileFilter(filter);
		
		int response;
		
		if (isOpen)
			response = dlg.showOpenDialog(parent);
		else
			response = dlg.showSaveDialog(parent);
		
		// Null is returned for cancel or error, so callers must check before using the path.
		if (response == JFileChooser.APPROVE_OPTION)
			return dlg.getSelectedFile().getAbsolutePath();
		else
			return null;
	}
	
	//-------------------------------------------------------------------------
	
	/**
	 * Launches for svg loading tool 
	 */
	void loadSVG()
	{
		// Cancelling the chooser returns before the viewer window is touched.
		final String fileName = selectFile(frame, true, "/../Common/img/svg/", "SVG files (*.svg)", "svg");
		if (fileName == null)
			return;
		
		// The viewer window and view are created once and reused by later calls.
		if(svgFrame == null || svgView == null)
		{
			svgView = new SVGView();
			svgFrame = new JFrame("SVG Viewer");
			svgFrame.add(svgView);
			svgFrame.setSize(defaultViewWidth, defaultViewHeight);
			svgFrame.setLocationRelativeTo(null);
		}
				
		// Two otherwise identical pieces with owners 1 and 2 are built from the same SVG file, so
		// the viewer can show the image drawn for each owner side by side.
		Piece dot1 = new Piece("Dot", null, null, RoleType.P1, null, null, null, null, null, null, null);
		Piece dot2 = new Piece("Dot", null, null, RoleType.P1, null, null, null, null, null, null, null);
		dot1.setOwner(1);dot2.setOwner(2);
		
		// Each image is half the window width minus 50 pixels: with the 1200-wide frame that is
		// 550 by 550.
		int sz = svgFrame.getWidth() / 2 - 50;

		dot1.createPieceImageAbsoluteSVG(ref.getContext(), sz, fileName, 1.0);
		dot2.createPieceImageAbsoluteSVG(ref.getContext(), sz, fileName, 1.0);
		BufferedImage img1 = SVGUtil.createSVGImage(dot1.getImageSVG(0).getSVGDocument(), sz, sz);
		BufferedImage img2 = SVGUtil.createSVGImage(dot2.getImageSVG(0).getSVGDocument(), sz, sz);
		
		svgView.setImages(img1, img2);
		
	    svgFrame.setVisible(true);
	    svgView.repaint();
	}
	
	//-------------------------------------------------------------------------
	
	/**
	 * Loads a new game from a file.
	 */
	public void loadGameFromFile()
	{
		// The chooser starts in ../Common/res/lud/ under the working directory when that folder
		// exists.
		final String fileName = selectFile(frame, true, "/../Common/res/lud/", "Ludeme files (*.lud)", "lud");
		if (fileName != null)
			loadGameFromFile(fileName);
	}
	
	//-------------------------------------------------------------------------
	
	/**
	 * Loads game from a given filepath.
	 * 
	 * @param fileName The filepath.
	 */
	public void loadGameFromFile(final String fileName)
	{
		if (fileName != null)
		{	
			// The name is stored before compiling because the per-game colour lookup during
			// compilation and later trial saves read savedLudName.
			setSavedLudName(fileName);
			
			String desc = "";
	        try 
	        {
	        	desc = FileHandling.loadGameDescriptionFromFile(fileName);
	            // Compiles with defaults unless preferences were just loaded; compile errors are
	            // caught and shown inside gameCompilationCalls rather than thrown here.
	            compileAndShowGame(desc, false, false);
	            updateRecentGames(ref.context.game().name());
	            // Marks the game as file-based, so preferences record the file's modification time
	            // for it.
	            loadedFromMemory = false;
	        } 
	        catch (final FileNotFoundException ex) 
	        {
	        	System.out.println("Unable to open file '" + fileName + "'");
	        } 
	        catch (final IOException ex) 
	        {
	        	System.out.println("Error reading file '" + fileName + "'");
	        }
		}
	}
	
	/**
	 * Compiles a description and installs it in the referee, then resets per-game view, match and
	 * colour state and, for a network host, broadcasts the game, options, start RNG state and a
	 * restart. When menuOption is true or preferences were just loaded, options come from the
	 * current game, else the preferences file, else null; otherwise fresh defaults are used and
	 * any match instances are compiled from bundled resources. Errors are printed and shown in the
	 * view, and the spinner is started and stopped through the event queue.
	 */
	public void gameCompilationCalls(final String desc, final boolean menuOption)
	{
		// Show the loading spinner
		try
		{
			// The spinner start is queued on the event thread; view is still null during the first
			// load at startup, hence the check.
			EventQueue.invokeLater(new Runnable()
			{
				@Override
				public void run()
				{
					if (view != null)
						view.startSpinner();
				}
			});
		}
		catch (final Exception e1)
		{
			// Do nothing
		}

		// Piece style and cached images are reset so the new game does not reuse graphics from the
		// previous one.
		SettingsGeneral.setPieceStyleExtension("");
		
		GraphicsCache.clearAllCachedImages();

		// Becomes true only if everything in the try below completes; the shutdown hook saves
		// trial and preferences only when it is true.
		loadSuccessful = false;
		
		try
		{
			Game game1 = null;
			
			if (menuOption || preferencesLoaded)//game was loaded from load game in menu or preferences need to be used rather than defaults
			{
				GameOptions gameOptions;
				
				// Use options from the current game
				if (ref.context != null && ref.context.game() != null)
				{
					// Precedence: the options of the game currently loaded, then those read from
					// the preferences file, then null for plain defaults.
					gameOptions = ref.context.game().gameOptions();
				}
				else if (gameOptionsFromPrefs != null)
				{
					// Use options from preferences file
					gameOptions = gameOptionsFromPrefs;
				}
				else
					// Just load with default options
					gameOptions = null;
				
				game1 = compiler.Compiler.getCompiler().compileWithOptions(desc, gameOptions, false);				
				game1.setGameOptions(gameOptions);
				
				// Both flags are one-shot: after this compile, later loads use fresh defaults
				// again unless preferences are reloaded.
				firstLoad = false;
				preferencesLoaded = false;
			}			
			else//game was loaded with default options
			{
				final GameOptions gameOptions = new GameOptions();
				game1 = compiler.Compiler.getCompiler().compileWithDefaults(desc, gameOptions, false);
				
				//loads matches instances by compiling with updated options and adding them to a new game
				if (game1.hasMatches())
				{
					// Each match instance gets its own game compiled from the bundled resource
					// named after the instance, using defaults because menuOption is false.
					for (final Instance i : game1.instances())
					{
						i.setGame(compileGameFromMemory(i.gameName() + ".lud", false));
					}
				}
				
				game1.setGameOptions(gameOptions);
			}			
			
			// Measured before setGame replaces the context: the first compile at startup skips
			// cleanUpAfterLoading, since createFrame creates and starts that game itself.
			final boolean firstCall = (ref.context == null);
			
			// Any AI search on the previous game is interrupted before the referee switches games.
			if (ref.getContext() != null)
				ref.interruptAI();
			
			// The compiler keeps the texts of its last compile, so they are read right after
			// compiling to belong to this game.
			final String userDescription = compiler.Compiler.getCompiler().userDescription();
			final String fullDescription = compiler.Compiler.getCompiler().fullDescription();
			ref.setGame(game1, fullDescription, userDescription);
			frame().revalidate();
			
			System.out.println("\nCompiled " + game1.name() + " successfully.");
			
			frame().setTitle(getFrameTitle(game1));

			DatabaseFunctions.matchBonusMoves = 0;
			
			if (!firstCall)
				cleanUpAfterLoading(fullDescription, game1);
			
			// Reset vars about the current match
			matchTrialsSoFar = new ArrayList<Trial>();
			matchInstancesSoFar = new TIntArrayList();
			currentGameIndexForMatch = 0;
			
			loadSuccessful = true;
			canSendToDatabase = true;
			// Per-game colours are looked up by savedLudName, so callers must set that name before
			// compiling.
			loadGameSpecificPreference();
			
			// While an online game is active (nonzero id), every local AI seat is emptied and the
			// player panel in settings is disabled.
			if (SettingsNetwork.getActiveGameId() != 0)
			{
				for (int i = 0; i < aiPlayers.size(); i++)
				{
					aiPlayers.set(i, null);
				}
				
				SettingsDialog.setPlayerPanelEnabled(false);
			}


			// A host sending remote moves pushes the game, its options, the start RNG state and a
			// restart to all peers, in that order; failures are only printed.
			if (SettingsGeneral.isSendRemoteMove() && SettingsNetwork.isHost())
			{
				try
				{
					LudiiServerSocket.sendLoadCurrentGameAll("", 0, this);
					LudiiServerSocket.sendLoadCurrentOptionsAll("", 0, this);
					LudiiServerSocket.sendRNGInternalState(currGameStartRngState, "", 0);
					LudiiServerSocket.sendRestartGame("", 0);
				}
				catch (final Exception ex)
				{
					ex.printStackTrace();
				}
			}
		} 
		catch (final Exception e1)
		{
			e1.printStackTrace();
			reportError(e1);
		}

		// Runs whether or not compilation succeeded, so the referee checks the AI list against
		// whichever game it now holds.
		ref.checkIfAgentsAllowed(aiPlayers);
		
		// Stop loading spinner
		try
		{
			// Stopping the spinner, reapplying the resolution and clearing the image cache are
			// queued after the earlier spinner start on the event thread.
			EventQueue.invokeLater(new Runnable()
			{
				@Override
				public void run()
				{
					if (view != null)
					{
						view.stopSpinner();
						view.repaint();
						view.revalidate();
						view.setResolution(view.resolution());
						GraphicsCache.clearAllCachedImages();
					}
				}
			});
		}
		catch (final Exception e1)
		{
			// Do nothing
		}
	}
	
	/**
	 * Builds the window title from the app name and game name, adds the context's game name when a
	 * match is loaded, and appends the chosen options, for example "Ludii Player - X (A, B)". Each
	 * label is the second heading of the selected Option in its group; a group whose lookup throws
	 * is skipped, and the brackets are added only when at least one label was found.
	 */
	public String getFrameTitle(final Game game1)
	{
		String frameTitle = AppName + " - " + game1.name();
		final GameOptions gameOptions = ref.context.game().gameOptions();
		
		if (ref.context.match() != null)
			frameTitle += (" - " + ref.getContext().game().name());
		
		if (gameOptions.currentOptions().length > 0)
		{
			String appendOptions = " (";
			int found = 0;
			for (int i = 0; i < gameOptions.currentOptions().length; i++)
			{
				try
				{
					final String optionSelected = gameOptions.optionsAvailable()[i].get(gameOptions.currentOptions()[i]).headings().get(1);
					if (found > 0)
						appendOptions += ", ";
					appendOptions += optionSelected;
					found++;
				
				}
				catch (Exception e){}
			}
			appendOptions += ")";
			
			if (found > 0)
				return frameTitle + appendOptions;
		}
		
		return frameTitle;
	}
	
	/**
	 * Compiles and shows the game from a given description.
	 * 
	 * @param desc The game description.
	 * @param menuOption Whether or not load game was from the menu (as opposed to loading from preferences)
	 * @param block Unused; compilation always runs on the calling thread.
	 */
	public void compileAndShowGame(final String desc, final boolean menuOption, boolean block)
	{
		gameCompilationCalls(desc, menuOption);
	}
	
	/**
	 * Loads game from a given filepath.
	 * 
	 * @param name The game name.
	 * @param menuOption Whether or not load game was from the menu (as opposed to loading from preferences)
	 */
	public Game compileGameFromMemory(final String name, final boolean menuOption)
	{
		// First tries the name directly under /lud/ among the bundled resources.
		InputStream in = GameLoader.class.getResourceAsStream("/lud/" + name);
		
		// Fallback: among all listed games, pick the one whose lower-cased, slash-normalised path
		// ends with the name and has the fewest extra characters; for chess.lud, /lud/x/chess.lud
		// beats /lud/x/y/minichess.lud, and on a tie the first listed path stays.
		if (in == null)
		{
			// try to find the best match if using index
			final String[] allGameNames = GameLoader.listGames();
			int shortestNonMatchLength = Integer.MAX_VALUE;
			String bestMatchFilepath = null;
			
			final String givenName
			 = name.toLowerCase().replaceAll(Pattern.quote("\\"), "/");
			
			for (final String gameName : allGameNames)
			{
				final String lowerName = gameName.toLowerCase().replaceAll(Pattern.quote("\\"), "/");
				if (lowerName.endsWith(givenName))
				{
					final int nonMatchLength = lowerName.length() - givenName.length();
					if (nonMatchLength < shortestNonMatchLength)
					{
						shortestNonMatchLength = nonMatchLength;
						// The best match is kept with backslashes, converted back to slashes
						// below, and only the part from /lud/ onward is used as the resource path.
						bestMatchFilepath = "..\\Common\\res\\" + gameName;
					}
				}
			}
			
			final String resourceStr = bestMatchFilepath.replaceAll(Pattern.quote("\\"), "/");
			in = GameLoader.class.getResourceAsStream(resourceStr.substring(resourceStr.indexOf("/lud/")));			
		}
		
		String desc = "";
		
		// Each line gets a newline appended, so the description ends with one; a read error is
		// printed and whatever was read so far is compiled.
		try (final BufferedReader rdr = new BufferedReader(new InputStreamReader(in))) 
		{
			String line;
			while ((line = rdr.readLine()) != null)
				desc += line + "\n";
		} 
		catch (final IOException e) 
		{
			e.printStackTrace();
		}
		
		
		Game game1 = null;
		
		// Same option precedence as gameCompilationCalls, but here ref.context must already be
		// non-null because it is dereferenced without a check.
		if (menuOption || preferencesLoaded)//game was loaded from load game in menu
		{
			GameOptions gameOptions;
		
			if (ref.context.game() != null)
			{
				gameOptions = ref.context.game().gameOptions();
			}
			else if (gameOptionsFromPrefs != null)
			{
				// Use options from preferences file
				gameOptions = gameOptionsFromPrefs;
			}
			else
				// Just load with default options
				gameOptions = null;
			
			game1 = compiler.Compiler.getCompiler().compileWithOptions(desc, gameOptions, false);	
			game1.setGameOptions(gameOptions);
			
			firstLoad = false;
			preferencesLoaded = false;

		}			
		else//game was loaded with default options	
		{
			final GameOptions gameOptions = new GameOptions();
			game1 = compiler.Compiler.getCompiler().compileWithDefaults(desc, gameOptions, false);	
			game1.setGameOptions(gameOptions);
		}
		
		// The compiled game is only returned; nothing is installed in the referee or shown.
		return game1;
	}
	
	/**
	 * Reports an error in the system based on the given exception.
	 */
	void reportError(final Exception e)
	{
		// The message is stored, the view made the content pane again and the message appended to
		// text tab 0.
		SettingsGeneral.setLastErrorMessage(e.getMessage());
		frame.setContentPane(view);
		view.addText(0, "\n" + e.getMessage());
		view.repaint();
		frame.revalidate();
	}
	
	/**
	 * Performs various tasks after a game has been loaded.
	 */
	public void cleanUpAfterLoading(final String desc, final Game game1)
	{
		// Nothing is done before the view exists, which is the case during startup.
		if (view == null)
			return;
		SettingsGeneral.resetWinLikelihood();
		view.cleanPanels();
		view.resetAnimationValues();
		// A single game is sized to the smaller view dimension and started directly; a match
		// creates and starts the game of its first instance instead.
		if (!game1.hasMatches())
		{
			// For a 900 by 700 view the game graphics are created at size 700.
			game1.create(Math.min(view.getWidth(), view.getHeight()));
			view.setGameOverDisplayed(Boolean.FALSE);
			SettingsGeneral.setActivePlayers(new boolean[]{true, true, true, true, true, true, true, true, true, true});//set all the players to not surrendered and not passed
			
			// The description text replaces tab 3 from the event thread.
			EventQueue.invokeLater(new Runnable()
			{
				@Override
				public void run()
				{
			        view.clearText(3);
			        view.addText(3, desc);
				}
			});
			
			// The RNG snapshot comes before start, so restarts and saved trials reproduce the same
			// starting draws.
			updateCurrentGameRngInternalState();
			game1.start(ref().getContext());
			((MainMenu) frame.getJMenuBar()).updateOptionsMenu(this, this, ref);
			view.repaint();
			// onGameChanged drops any saved trial and recomputes whether agents are paused.
			onGameChanged();
			// Need to update menu state by creating a new menu bar with that info
			frame.setJMenuBar(new MainMenu(this, this, ref, this));
			calculateAgentPaused();
		}
		else
		{
			game1.instances()[0].getGame().create(Math.min(view.getWidth(), view.getHeight()));
			view.setGameOverDisplayed(Boolean.FALSE);
			SettingsGeneral.setActivePlayers(new boolean[]{true, true, true, true, true, true, true, true, true, true});//set all the players to not surrendered and not passed
			
			EventQueue.invokeLater(new Runnable()
			{
				@Override
				public void run()
				{
			        view.clearText(3);
			        view.addText(3, desc);
				}
			});
			
			updateCurrentGameRngInternalState();
			game1.instances()[0].getGame().start(ref().getContext());
			((MainMenu) frame.getJMenuBar()).updateOptionsMenu(this, this, ref);
			view.repaint();
			onGameChanged();
			// Need to update menu state by creating a new menu bar with that info
			frame.setJMenuBar(new MainMenu(this, this, ref, this));
			calculateAgentPaused();
				
		}
		
		// Adversarial puzzles use alpha-beta for P2.
		if (MetadataFunctions.getAdversarialPuzzle(ref.context.game().metadata()))
		{
			final JSONObject json = new JSONObject()
					.put("AI", new JSONObject()
							.put("algorithm", "Alpha-Beta"));
			// Player 2 is switched to an Alpha-Beta agent with a five-second search, replacing
			// whatever that seat had.
			updateSelectedAI(json, 2);
			Settings.aiSearchTime[2] = 5.0;
		}
	}
	
	/**
	 * Clears cache to make sure all piece colours are changed on the board
	 */
	public void refreshPieceImages()
	{
		// Only games with large pieces clear the whole image cache; other games keep their cached
		// images.
		if (ref.context.game().hasLargePiece())
			GraphicsCache.clearAllCachedImages();
	}
	
	/**
	 * Loads game from a given filepath in the memory, chosen using the game loader dialog.
	 */
	public void loadGameFromMemory()
	{
		// Preselects the entry whose slash-normalised path is a suffix of the saved name,
		// otherwise the first listed game.
		final String[] choices = GameLoader.listGames();
		String initialChoice = choices[0];
		
		for (final String choice : choices)
		{
			if (savedLudName() != null && savedLudName().endsWith(choice.replaceAll(Pattern.quote("\\"), "/")))
			{
				initialChoice = choice;
				break;
			}
		}
		
		// The dialog result may be null on cancel; the overload below ignores a null choice.
		final String choice = GameLoaderDialog.showDialog(frame, choices, initialChoice, true);
		
		loadGameFromMemory(choice);
	}
	
	/**
	 * Loads game from a given filepath in the memory.
	 * 
	 * @param choice The filepath for the game to load.
	 */
	public void loadGameFromMemory(final String choice)
	{
		String desc = "";
		if (choice != null)
		{
			InputStream in = null; 
		
			// Backslashes become slashes and everything before /lud/ is cut off, so
			// ..\Common\res\lud\a.lud is stored and read as /lud/a.lud.
			final String path = choice.replaceAll(Pattern.quote("\\"), "/");
			setSavedLudName(path.substring(path.indexOf("/lud/")));
			in = GameLoader.class.getResourceAsStream(savedLudName());
			
			try (final BufferedReader rdr = new BufferedReader(new InputStreamReader(in))) 
			{
				String line;
				while ((line = rdr.readLine()) != null)
					desc += line + "\n";
			} catch (final IOException e) 
			{
				e.printStackTrace();
			}
			
			// Compiled with defaults unless preferences were just loaded, and then recorded as the
			// most recent game.
			compileAndShowGame(desc, false, false);
			updateRecentGames(ref.context.game().name());
			// Marks the game as a bundled resource, so preferences skip the file modification
			// time.
			loadedFromMemory = true;
		}
	}
	
	/**
	 * Loads a game from its resource name.
	 * 
	 * @param name
	 */
	public void loadGameFromName(final String name)
	{
		// No options are applied, so the game compiles once with defaults.
		loadGameFromName(name, new ArrayList<String>(), false);
	}
	
	/**
	 * Loads a game from its resource name and applies the given options.
	 * 
	 * @param name
	 * @param options Option strings, each a '/'-separated list of headings.
	 * @param block
	 */
	public void loadGameFromName(final String name, final List<String> options, boolean block)
	{
		// Normalises to a resource path: ../Common/res/lud/a.lud becomes /lud/a.lud, a.lud becomes
		// /lud/a.lud, and /lud/a.lud stays as it is.
		String inName = name.replaceAll(Pattern.quote("\\"), "/");
		if (inName.startsWith("../Common/res"))
			inName = inName.substring("../Common/res".length());
		if (!inName.startsWith("/lud/"))
			inName = "/lud/" + inName;

		InputStream in = GameLoader.class.getResourceAsStream(inName);
		// The raw name is kept first and replaced by the resolved path if the fallback search
		// below runs.
		setSavedLudName(name);

		if (in == null)
		{
			// try to find the best match if using index
			final String[] allGameNames = GameLoader.listGames();
			int shortestNonMatchLength = Integer.MAX_VALUE;
			String bestMatchFilepath = null;
			
			String givenName
			 = name.toLowerCase().replaceAll(Pattern.quote("\\"), "/");
			
			// A leading /lud/ or lud/ is removed so the suffix match compares only the part below
			// the lud folder.
			if (givenName.startsWith("/lud/"))
				givenName = givenName.substring("/lud/".length());
			else if (givenName.startsWith("lud/"))
				givenName = givenName.substring("lud/".length());
			
			for (final String gameName : allGameNames)
			{
				final String lowerName = gameName.toLowerCase().replaceAll(Pattern.quote("\\"), "/");
				if (lowerName.endsWith(givenName))
				{
					final int nonMatchLength = lowerName.length() - givenName.length();
					if (nonMatchLength < shortestNonMatchLength)
					{
						shortestNonMatchLength = nonMatchLength;
						bestMatchFilepath = "..\\Common\\res\\" + gameName;
					}
				}
			}
			
			// Second attempt when no full suffix matched: only the last path segment is matched,
			// so x/chess.lud looks for any path ending in chess.lud.
			if (bestMatchFilepath == null)
			{
				// also try to match for just the final part of the given name
				final String[] givenSplit = givenName.split(Pattern.quote("/"));
				if (givenSplit.length > 1)
				{
					final String givenEnd = givenSplit[givenSplit.length - 1];
					
					for (final String gameName : allGameNames)
					{
						final String lowerName = gameName.toLowerCase().replaceAll(Pattern.quote("\\"), "/");
						if (lowerName.endsWith(givenEnd))
						{
							final int nonMatchLength = lowerName.length() - givenName.length();
							if (nonMatchLength < shortestNonMatchLength)
							{
								shortestNonMatchLength = nonMatchLength;
								bestMatchFilepath = "..\\Common\\res\\" + gameName;
							}
						}
					}
				}
			}
			
			final String resourceStr = bestMatchFilepath.replaceAll(Pattern.quote("\\"), "/");
			in = GameLoader.class.getResourceAsStream(resourceStr.substring(resourceStr.indexOf("/lud/")));
			setSavedLudName(resourceStr);
		}

		String desc = "";
		
		try (final BufferedReader rdr = new BufferedReader(new InputStreamReader(in))) 
		{
			String line;
			while ((line = rdr.readLine()) != null)
				desc += line + "\n";
		} 
		catch (final IOException e) 
		{
			e.printStackTrace();
		}
		
		// The first compile uses defaults; the requested options are applied afterwards and cause
		// a second compile.
		compileAndShowGame(desc, false, block);
		loadedFromMemory = true;
		
		// Option strings are resolved against the option table of the game just compiled.
		final GameOptions gameOptions = ref.context.game().gameOptions();
		
		if (!options.isEmpty())
		{
			for (String optionStr : options)
			{
				optionStr = optionStr.trim();
				
				// Each option string is split on '/', e.g. "Size/Small" gives two headings that
				// must equal an Option's headings in count and, ignoring case, in order.
				final String[] headings = optionStr.split(Pattern.quote("/"));
				boolean foundMatch = false;
				
				// try and find this option
				for (int optionsListIdx = 0; optionsListIdx < gameOptions.optionsAvailable().length; ++optionsListIdx)
				{
					final List<Option> optionsList = gameOptions.optionsAvailable()[optionsListIdx];
					
					for (int i = 0; i < optionsList.size(); ++i)
					{
						final Option option = optionsList.get(i);
						final List<String> optionHeadings = option.headings();
						
						if (optionHeadings.size() != headings.length)
							continue;
						
						boolean allMatch = true;
						for (int j = 0; j < headings.length; ++j)
						{
							if (!headings[j].equalsIgnoreCase(optionHeadings.get(j)))
							{
								allMatch = false;
								break;
							}
						}
						
						if (!allMatch)
							continue;
						
						// we have a match for this option!
						foundMatch = true;
						// A match sets that group's current choice to this entry's index; the
						// first group that matches wins.
						gameOptions.currentOptions()[optionsListIdx] = i;
						break;
					}
					
					if (foundMatch)
						break;
				}
				
				// An unresolved option only prints a warning and leaves that group's choice
				// unchanged.
				if (!foundMatch)
					System.err.println("Warning! GameLoader::loadGameFromName() could not resolve option: " + optionStr);
			}
			
			// make gameOptionsFromPrefs point at this
			this.gameOptionsFromPrefs = gameOptions;
			// Recompiles with menuOption true, which takes the options from the game compiled
			// above, now holding the requested choices.
			compileAndShowGame(desc, true, block);
		}		
	}
	
	/**
	 * Opens a popup window for the user to choose where their trial is saved.
	 */
	void saveTrial()
	{
		// Cancelling writes nothing; a missing .trl extension is appended, so game1 is saved as
		// game1.trl.
		final int fcReturnVal = saveGameFileChooser.showSaveDialog(frame);
		if (fcReturnVal == JFileChooser.APPROVE_OPTION)
		{
			File file = saveGameFileChooser.getSelectedFile();
			final String filePath = file.getAbsolutePath();
			
			if (!filePath.endsWith(".trl"))
				file = new File(filePath + ".trl");
			
			saveTrial(file);
		}
	}
	
	/**
	 * Converts a trial to a text file and saves it to a user-specified file location.
	 */
	private void saveTrial(final File file)
	{
        // For a match with finished trials, one text is assembled: from the first trial its game,
        // RNG and Move lines, from later trials only Move lines, and from the trial in progress
        // its Move and rankings lines. Lines are kept by prefix only, so all other lines of the
        // converted text are dropped in this case. Without a match, the current trial is written
        // by saveTrialToTextFile.
        try
		{
        	List<String> gameOptionStrings;
			//Construct list of options selected in game		
	        if (ref.getContext().game().gameOptions() != null)//NULL early in the startup of app before context is set up
	        {
	        	gameOptionStrings = ref.getContext().game().gameOptions().toStrings();
	        }
	        else
	        {
	        	gameOptionStrings = new ArrayList<String>();
	        }

	        if (ref.context.match() != null && ref.getContext().trialMatch().getTrials().size() > 0)
	        {
	        	String allTrialsString = "";
	        	
	        	String trialString = "";
	        	
	        	for (int i = 0; i < ref.getContext().trialMatch().getTrials().size(); i++)
	        	{
	        		// Every trial is converted with the same name, option strings and start RNG
	        		// state.
	        		trialString = ref.getContext().trialMatch().getTrial(i).convertTrialToString(savedLudName, gameOptionStrings, currGameStartRngState);
	        		String[] splitTrialString = trialString.split("\n");
	        		if (i == 0)
	        		{ 
	        			boolean readingGameOptions = false;
	        			for (final String s : splitTrialString)
	        			{
	        				if (s.startsWith("Move") || s.startsWith("game") || s.startsWith("RNG"))
	        				{
	        					allTrialsString += (s + "\n");
	        				}
	        			}
	        		}
	        		else
	        		{
	        			for (final String s : splitTrialString)
	        			{
	        				if (s.startsWith("Move"))
	        				{
	        					allTrialsString += (s + "\n");
	        				}
	        			}
	        		}
	        	}
	        	trialString = ref.getContext().trial().convertTrialToString(savedLudName, gameOptionStrings, currGameStartRngState);
	        	String[] splitTrialString = trialString.split("\n");
        		for (final String s : splitTrialString)
	        	{
	        		if (s.startsWith("Move") || s.startsWith("rankings"))
	        		{
	        			allTrialsString += (s + "\n");
	        		}
	        	}
        		// A null file ends here without writing; missing parent folders and the file
        		// itself are created before writing.
        		if (file == null)
        			return;
        		
        		file.getParentFile().mkdirs();
        		if (!file.exists())
        			file.createNewFile();
        		
        		try (final PrintWriter writer = new PrintWriter(file))
        		{
        			writer.print(allTrialsString);
        		}
        		catch (final IOException ex)
        		{
        			ex.printStackTrace();
        		}
	        }        	
	        else
	        {
	        	ref.trial().saveTrialToTextFile(file, savedLudName(), gameOptionStrings, currGameStartRngState); 
	        }
		} 
        catch (final IOException e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Opens a popup window for the user to choose where their trial is loaded from.
	 */
	void loadTrial()
	{
		// Any AI search is interrupted before the chosen file is read.
		final int fcReturnVal = loadTrialFileChooser.showOpenDialog(frame);
		if (fcReturnVal == JFileChooser.APPROVE_OPTION)
		{
			ref.interruptAI();
			final File file = loadTrialFileChooser.getSelectedFile();
			
			loadTrial(file);	
		}
	}
	
	/**
	 * Loads trial from a user-specified file location.
	 * 
	 * @param file The file location of the trial being loaded in.
	 */
	void loadTrial(final File file)
	{
	
		try (final BufferedReader reader = new BufferedReader(new FileReader(file))) 
		{				
			// Header format read here: first line game=<path>, then option lines (START and END
			// GAME OPTIONS markers skipped) until a line starting with RNG internal state=, NEW
			// LEGAL MOVES LIST, winner= or rankings=; MatchRecord parses the moves later.
			final String gamePathLine = reader.readLine(); // game path		
			final String loadedGamePath = gamePathLine.substring("game=".length());			
			String nextLine = reader.readLine(); // might be game options, or moves etc.
			final List<String> gameOptions = new ArrayList<String>();	
			
			while (nextLine != null) // trial may have no moves, so it would be null
			{
				// lines between start and end game options
				if (nextLine.startsWith("RNG internal state="))
				{
					break;
				}
				else if (nextLine.startsWith("NEW LEGAL MOVES LIST"))
				{
					break;
				}
				else if (nextLine.startsWith("winner="))
				{
					break;
				}
				else if (nextLine.startsWith("rankings="))
				{
					break;
				}
				else if (nextLine.startsWith("START GAME OPTIONS"))
				{
					//skip
				}
				else if (nextLine.startsWith("END GAME OPTIONS"))
				{
					//skip
				}
				else
					gameOptions.add(nextLine);	
				
				nextLine = reader.readLine();
			}
			

			// The loaded game is reused only if its path equals savedLudName and each option line
			// equals the entry at the same position in loadedOptionStrings; otherwise it is
			// recompiled from the path with these options.
			boolean alreadyLoadedGame = true;
			
			if (!gamePathLine.substring("game=".length()).equals(savedLudName))
				alreadyLoadedGame = false;
			
			for (int i=0;i<gameOptions.size();i++)
			{
				if (i >= loadedOptionStrings.size() || !gameOptions.get(i).equals(loadedOptionStrings.get(i)))
				{	
					alreadyLoadedGame = false;
				}
			}
			
			if(!alreadyLoadedGame)
			{				
				// loadGameFromName resolves the path and applies the option strings with a second
				// compile.
				loadGameFromName(loadedGamePath,gameOptions,true); // load the game which was used	
				
				
			}
			// Emptied after this first comparison, so options read from preferences only count
			// once; later trials that list any option line cause a recompile.
			loadedOptionStrings = new ArrayList<String>();
			
			MatchRecord loadedRecord = MatchRecord.loadMatchRecordFromTextFile(file, ref.context.game());
			
			// savedTrial holds the full record while the board is rebuilt and is cleared once its
			// moves are replayed.
			savedTrial = loadedRecord.trial();
			canSendToDatabase = false;
			final List<Move> tempActions = new ArrayList<Move>(savedTrial.moves());
					
			// The record's RNG state becomes the start state that clearBoard restores, so the
			// game's random setup matches the recorded one.
			this.currGameStartRngState = loadedRecord.rngState();
			
			clearBoard();		
			
			// Replay starts at the length the trial already has after the restart, so those moves
			// are not applied twice: with 4 moves already present and a 10-move record, indices 4
			// to 9 are replayed.
			for (int i = ref.trial().moves().size();i < tempActions.size();i++)
			{
				ref.makeSavedMove(tempActions.get(i), true);
				// Game-over handling runs after each replayed move.
				ref.gameOverTasks();
			}
			
			// clear the saved trial now that its moves have been replayed
			setSavedTrial(null);
			SettingsGeneral.setIndexSelected(-1);
			canSendToDatabase = false;
			
			
		} 
		catch (final IOException exception)
		{
			exception.printStackTrace();
		}
		
		// The pause state is recomputed even when reading failed.
		calculateAgentPaused();
	}
	
	/**
	 * Opens a popup window for the user to choose where their tournament file is loaded from.
	 */
	void loadTournamentFile()
	{
		// The current game restarts before the dialog opens, even if the user then cancels.
		restartGame(false);
		final int fcReturnVal = loadTournamentFileChooser.showOpenDialog(frame);
		if (fcReturnVal == JFileChooser.APPROVE_OPTION)
		{
			ref.interruptAI();
			final File file = loadTournamentFileChooser.getSelectedFile();
			
			// Load JSON settings
			try (final InputStream inputStream = new FileInputStream(file))
			{
				// The whole file is parsed as one JSON object that configures the tournament and
				// starts its first game; any error, including one while starting, is reported as a
				// formatting problem.
				final JSONObject json = new JSONObject(new JSONTokener(inputStream));
				tournament = new Tournament(json);
				tournament.setupTournament();
				tournament.startNextTournamentGame(this);
			}
			catch (Exception ex)
			{
				System.out.println("Tournament file is not formatted correctly");
			};		
		}
	}
	
	/**
	 * Perform one random playout.
	 */
	void randomPlayout()
	{
		// A finished trial is left as it is.
		if (ref.trial().over())
			return;

		ref.interruptAI();
		
		// Lengths are taken before the playout so only the moves it adds are printed below.
		final int initTrial = ref.context.game().initialTrialLength();
		final int currentMovesMade = ref.trial().moves().size();
		
		// restart game without loading preferences
		if (savedTrial != null)
		{
			// With a saved trial present, the game is restarted and the moves made so far are
			// replayed from this copy, since restartGame replaces the trial.
			final List<Move> tempActions = new ArrayList<Move>(ref.trial().moves());
			restartGame(false);
		
			for (int i=ref.trial().moves().size();i < tempActions.size();i++)
				ref.makeSavedMove(tempActions.get(i), false);
		}
		
		frame.setContentPane(view);
		
		// Each seat with an AI is initialised before the playout; aiPlayers needs an entry for
		// every player index.
		for (int i = 1; i <= ref.context.game().players().count(); i++)
		{
			if (aiPlayers.get(i) != null)
			{
				aiPlayers.get(i).initAI(ref.context.game(), i);
			}
		}
		
		// The playout runs on a new Context that shares ref.trial(), so its moves are appended to
		// the referee's trial.
		ref.context.game().playout(new Context(ref.context.game(), ref.trial()),
				null, 1.0, null, null, 0, -1, -1.f);
		
		// Numbering counts from the end of the initial placement: with initialTrialLength 4, index
		// 4 prints as 1., index 5 as 2., each followed by the mover and the move.
		for (int i = currentMovesMade; i < ref.trial().moves().size(); i++)
		{
			view.addText(1, "" + (1 + i - initTrial) + ". (" + ref.trial().moves().get(i).mover() + ") "
					+ ref.trial().moves().get(i) + "\n");
		}
		
		canSendToDatabase = false;
		
		final int mover = ref.trial().state().mover();		
		view.updateStatusPanel(ref.context.game(), ref.trial(), mover);
		
		refreshPieceImages();
		view.repaint();
		frame.revalidate();
	}
	
	//-------------------------------------------------------------------------
	
	@Override
	public void actionPerformed(final ActionEvent e)
	{
		// Commands are matched by the menu item's visible text, so a renamed menu entry needs the
		// same text here; any unmatched text is tried as a preset game name at the end.
		SettingsGeneral.setIndexSelected(-1);
		// Only JMenuItem sources are expected; any other source throws ClassCastException.
		final JMenuItem source = (JMenuItem) e.getSource();
				
		if (source.getText().equals("About"))
		{
			showAboutDialog();
		}

		else if (source.getText().equals("Preferences..."))
			SettingsDialog.createAndShowGUI(PlayerApp.this,1);

		else if (source.getText().equals("Load Game"))
		{
			MainView.restorePlayerNames(); //set player nanmes back to original if an online game ends and they continue without the server
			// Leaving any online game: names and AIs come back from their backups and the active
			// game id is reset to 0 before a new game loads.
			restoreAiPlayers();
			SettingsNetwork.setActiveGameId(0);
			
			// A running AI is stopped and agents paused before the game is replaced.
			if (!agentsPaused)
			{
				setAgentsPaused(true);
				ref().interruptAI();
				SettingsGeneral.setIndexSelected(-1);
			}
			loadGameFromMemory();
		}
		else if (source.getText().equals("Load Game from File"))
		{
			MainView.restorePlayerNames(); //set player nanmes back to original if an online game ends and they continue without the server
			restoreAiPlayers();
			SettingsNetwork.setActiveGameId(0);
			
			if (!agentsPaused)
			{
				setAgentsPaused(true);
				ref().interruptAI();
				SettingsGeneral.setIndexSelected(-1);
			}
			loadGameFromFile();
		}
		else if (source.getText().equals("Save Trial"))
			saveTrial();
		else if (source.getText().equals("Load Trial"))
		{
			MainView.restorePlayerNames(); //set player nanmes back to original if an online game ends and they continue without the server
			restoreAiPlayers();
			// The menu bar is rebuilt after leaving the online game and before the trial dialog
			// opens.
			SettingsNetwork.setActiveGameId(0);frame.setJMenuBar(new MainMenu(this, this, ref, this));
			loadTrial();
		}
		else if (source.getText().equals("Load Tournament File"))
		{
			MainView.restorePlayerNames(); //set player nanmes back to original if an online game ends and they continue without the server
			restoreAiPlayers();
			SettingsNetwork.setActiveGameId(0);

			if (!agentsPaused)
			{
				setAgentsPaused(true);
				ref().interruptAI();
				SettingsGeneral.setIndexSelected(-1);
			}
			
			loadTournamentFile();
		}
		else if(source.getText().equals("Export Thumbnails"))
		{
			generateThumbnails();
		}
		else if(source.getText().equals("Export All Thumbnails"))
		{
			// Bulk export uses two timers over the same list: one loads a game every 50 s starting
			// after 1 s, the other renders thumbnails every 50 s starting after 14 s, so each
			// capture follows its game's load by 13 s. Each timer cancels itself after
			// choices.length runs, and both tasks run on timer threads rather than the Swing event
			// thread.
			final String[] choices = GameLoader.listGames();
			
		
			final Timer t = new Timer();
			t.scheduleAtFixedRate(new TimerTask(){

			 int gameChoice = 0;
			 public void run() {
				 loadGameFromName(choices[gameChoice]);
				 gameChoice++;
				 if (gameChoice == choices.length)
					 t.cancel();
			 }},1000 ,50*1000);
	
			final Timer t2 = new Timer();
			t2.scheduleAtFixedRate(new TimerTask(){
			 int thumbnailsDone = 0;
			 public void run() {
				 generateThumbnails();
				 thumbnailsDone++;
				 if (thumbnailsDone == choices.length)
					 t2.cancel();
			 }},14*1000 ,50*1000);
	
		}
		else if (source.getText().equals("Restart"))
		{
			// restart the game
			MainView.restorePlayerNames(); //set player names back to original if an online game ends and they continue without the server
			restoreAiPlayers();
			SettingsNetwork.setActiveGameId(0);
			frame.setJMenuBar(new MainMenu(this, this, ref, this));//updates this to remove the forfeit game menu tab
			restartGame(false);
		}
		else if (source.getText().equals("Random Move"))
		{
			// random move
			ref.randomMove();
		}
		else if (source.getText().equals("Random Playout"))
		{
			// Deduction puzzles are excluded from random playouts.
			if (!ref.context.game().isDeductionPuzzle())
				randomPlayout();
		}
		else if (source.getText().equals("Time Random Playouts"))
		{
			// Refused while a background timing run still holds the thread reference.
			if (timeRandomPlayoutsThread != null)
			{
				view.addText(0, "Time Random Playouts is already in progress!" + "\n");
				return;
			}
			
			if (!ref.context.game().isDeductionPuzzle())
			{
				if (!ref.context.game().isDeductionPuzzle())
				{
				    ref.interruptAI();
					frame.setContentPane(view);
				    // This timing runs on the event thread, so the window does not respond until
				    // it finishes.
				    final int rate = ref.timeRandomPlayouts();
					final String str = rate + " random playouts/s." + "\n";
					view.addText(0, str);
					refreshPieceImages();
					view.repaint();		
					frame.revalidate();
				}
			}
			else
				view.addText(0, "Time Random Playouts is disabled for deduction puzzles." + "\n");
		}
		else if (source.getText().equals("Time Random Playouts in Background"))
		{
			if (timeRandomPlayoutsThread != null)
			{
				view.addText(0, "Time Random Playouts is already in progress!" + "\n");
				return;
			}
			
			if (!ref.context.game().isDeductionPuzzle())
			{
			    // The thread reference acts as a busy flag: set here and cleared on the event
			    // thread after the rate is printed, which keeps both timing commands from starting
			    // a second run.
			    timeRandomPlayoutsThread = new Thread(new Runnable()
			    {
					@Override
					public void run()
					{			
					    final int rate = ref.timeRandomPlayouts();
					    
					    EventQueue.invokeLater(new Runnable()
						{
							@Override
							public void run()
							{
								view.addText(0, ""+rate+" random playouts/s." + "\n");
								timeRandomPlayoutsThread = null;
							}
						});
					}
			    });
			    
				view.addText(0, "Time Random Playouts is starting. This will take 40 seconds." + "\n");
				// As a daemon thread it does not keep the JVM alive if the app exits mid-run.
				timeRandomPlayoutsThread.setDaemon(true);
			    timeRandomPlayoutsThread.start();
			}
			else
				view.addText(0, "Time Random Playouts is disabled for deduction puzzles." + "\n");
		}
		
		else if (source.getText().equals("Forfeit Game"))
		{
			// Forfeit is refused when this network player is already inactive.
			if (!SettingsGeneral.getActivePlayers()[SettingsNetwork.getNetworkPlayerNumber()])//player can no longer forfeit if already passed
			{
				System.out.println("the game is already over for you");
			}
			
			else if (SettingsNetwork.getActiveGameId() != 0)
			{
				// Only an online game (nonzero id) records a forfeit; offline the command does
				// nothing further.
				final util.state.State state = ref.context.state();
				
				//last place - player who forfeits gets last place		
				int numActivePlayers = 0;
				for (int i = 1; i < state.ranking().length; i++)
				{
					if (SettingsGeneral.getActivePlayers()[i])
						numActivePlayers += 1;
				}
				System.out.println("number active players "+numActivePlayers);
				// Each still-unranked player (ranking 0) gets numActive/2 + numWinners, e.g. 2
				// active and 1 winner give 2.0; the forfeiting player then gets 2 times the
				// ranking length minus 3, which is 3 for a ranking array of length 3.
				final double score = (double)state.numActive()/2 + state.numWinners() ;
				
				
				for (int player = 1; player < state.ranking().length; player++)
				{
					if (state.ranking()[player] == 0) state.ranking()[player] = score;
				}
					
				state.ranking()[SettingsNetwork.getNetworkPlayerNumber()] = state.ranking().length + state.ranking().length - 3;//this player is therefore last place
				
				//only send game Rankings if forfeiting an online game
				
				try
				{
					// Rankings are sent before the forfeit record; an IOException from either is
					// only printed.
					DatabaseFunctions.sendGameRankings(ref.getContext().state().ranking());
					DatabaseFunctions.sendForfeitToDatabase(SettingsNetwork.getNetworkPlayerNumber());
				} 
				catch (IOException e2)
				{
					e2.printStackTrace();
				}		
				
			}		
		}
		else if (source.getText().equals("List Moves"))
		{
			// The legal moves of the current context are listed in tab 0.
			final Moves legal = ref.context.game().moves(ref.getContext());
			view.addText(0, "Legal Moves: " + legal.moves().toString() + "\n");
		}
		else if (source.getText().equals("Game Screenshot"))
		{
			gameScreenshot("Image "+new Date().getTime());
		}		
		else if (source.getText().equals("Play/Pause"))
		{
			// Transport entries press the frame's buttons by index: 1 go to start, 2 previous, 3
			// play/pause, 4 next, 5 go to end.
			frame.buttons.get(3).press();
		}
		else if (source.getText().equals("Previous Move"))
		{
			frame.buttons.get(2).press();
		}
		else if (source.getText().equals("Next Move"))
		{
			frame.buttons.get(4).press();
		}
		else if (source.getText().equals("Go To Start"))
		{
			frame.buttons.get(1).press();
		}
		else if (source.getText().equals("Go To End"))
		{
			frame.buttons.get(5).press();
		}
		else if (source.getText().equals("Clear Board"))
		{
			// A Remove move is applied for each board site from 0 to numSites - 1, directly
			// through the game rather than the referee.
			for (int i = 0; i < ref.context.game().board().numSites(); i++)
			{
				final Remove actionRemove = new Remove(i, Boolean.valueOf(true));
				ref.context.game().apply(ref.context, new Move(actionRemove));
			}

			view.repaint();
			view.revalidate();
		}
		else if (source.getText().equals("Next Player"))
		{
			// Applies a move that sets the next player to state.next(), with a consequent
			// repeating the same action, and then refreshes the move and status panels.
			final SetNextPlayer actionSetNextPlayer = new SetNextPlayer(ref.getContext().state().next());
			final Move moveToApply = new Move(actionSetNextPlayer);

			final Moves csq = new BaseMoves(null);
		    final Move nextMove = new Move(new SetNextPlayer(ref.getContext().state().next()));
			csq.moves().add(nextMove);
			moveToApply.consequents().add(csq);

			ref.getContext().game().apply(ref.getContext(), moveToApply);

			final int currentMover = ref().trial().state().mover();
			final int nextMover = ref().trial().state().next();
			final int previousMover = ref().trial().state().prev();

			ref().trial().state().setMover(currentMover);
			ref().trial().state().setNext(nextMover);
			ref().trial().state().setPrev(previousMover);

			// numMoves() - 1 is the index of the move just applied.
			final int moveNumber = ref().getContext().trial().numMoves() - 1;
			final int mover = ref().trial().state().mover();

			view().updateMovePanel(ref().getContext(), moveNumber);
			view().updateStatusPanel(ref().getContext().game(), ref().trial(), mover);
			view.repaint();
			view.revalidate();
		}
		else if(source.getText().equals("Exit Sandbox Mode")){
			// Restores the end rules saved when sandbox mode was switched on and clears the
			// trial's cached legal moves.
			Settings.sandboxMode = false;
			ref.context.game().rules().setEnd(priorSandboxEndRules);
			ref.context.trial().clearLegalMoves();

			frame.setJMenuBar(new MainMenu(this, this, ref, this));

			view.repaint();
			view.revalidate();

		}
		else if(source.getText().equals("Swap Sides"))
		{
			// Seat names and search times of players 1 and 2 are swapped unconditionally; the AIs
			// are swapped only if at least one seat is human or the two AI names differ, since two
			// equal names would give the same result.
			String player1AIName = "Human";
			String player2AIName = "Human";
			if (aiPlayers.get(1) != null) player1AIName = aiPlayers().get(1).friendlyName;
			if (aiPlayers.get(2) != null) player2AIName = aiPlayers().get(2).friendlyName;
			
			//go through stuff and swap player names etc so things draw correctly
			final String player1Name = MainView.playerNames[1];
			final String player2Name = MainView.playerNames[2];
			MainView.playerNames[1] = player2Name;
			MainView.playerNames[2] = player1Name;
			
			final double player1ThinkTime = Settings.aiSearchTime[1];
			final double player2ThinkTime = Settings.aiSearchTime[2];
			Settings.aiSearchTime[1] = player2ThinkTime;
			Settings.aiSearchTime[2] = player1ThinkTime;
			
			if((player1AIName.equals("Human") || player2AIName.equals("Human")) || !player1AIName.equals(player2AIName))
			{
				//swap the AIs by overwriting each using the other
				final JSONObject jsonP1 = new JSONObject()
						.put("AI", new JSONObject()
								.put("algorithm", player1AIName));
				// updateSelectedAI also writes the AI's name into playerNames for that seat,
				// replacing the swapped name for AI seats; human seats keep the swapped names.
				updateSelectedAI(jsonP1, 2);
				
				final JSONObject jsonP2 = new JSONObject()
						.put("AI", new JSONObject()
								.put("algorithm", player2AIName));
				updateSelectedAI(jsonP2, 1);
				
				view.repaint();
				view.revalidate();
			}
		}
		else if (source.getText().equals("Generate Grammar"))
		{
			// The grammar is shown in tab 0, printed to standard output and exported to a text
			// file in the working directory.
			view.addText(0, Grammar.getGrammar().toString());
			System.out.print(Grammar.getGrammar());
			
			try
			{
				Grammar.getGrammar().export("ludii-grammar-1.3.txt");
			}
			catch (final IOException e1)
			{
				e1.printStackTrace();
			}
		}
		else if (source.getText().equals("Generate Symbols"))
		{
			view.addText(0, Grammar.getGrammar().getLudemes());
			System.out.print(Grammar.getGrammar().getLudemes());
		}
		else if (source.getText().equals("Estimate Branching Factor"))
		{
			estimateBranchingFactor();
		}
		else if (source.getText().equals("Estimate Game Length"))
		{
			estimateGameLength();
		}
		else if (source.getText().equals("Estimate Game Tree Complexity"))
		{
			estimateGameTreeComplexity();
		}
		else if (source.getText().equals("Evaluate AI vs. AI"))
		{
			// Evaluation needs agents paused; starting it unpauses them and marks the game as not
			// sendable to the database.
			if (!agentsPaused)
			{
				view.addText(2, "Cannot start evaluation of AIs when agents are not paused!");
			}
			else
			{
				final EvalAIsThread evalThread = EvalAIsThread.construct(ref, aiPlayers, this);
				canSendToDatabase = false;
				agentsPaused = false;
				evalThread.start();
				view.repaint();
				frame.revalidate();
			}
		}
		else if(source.getText().startsWith("Evaluation Dialog"))
		{
			EvaluationDialog.createAndShowGUI(this);
		}
		else if (source.getText().startsWith("Colour Preferences"))
			SettingsDialog.createAndShowGUI(PlayerApp.this,0);
		
		else if(source.getText().startsWith("Player Preferences"))
			SettingsDialog.createAndShowGUI(PlayerApp.this,1);
			
		else if(source.getText().startsWith("Puzzle Preferences"))
			SettingsDialog.createAndShowGUI(PlayerApp.this,2);
		
		else if(source.getText().equals("Load SVG"))
		{
			loadSVG();
			
		}else if(source.getText().equals("View SVG"))
		{
			SVGLoaderDialog.showDialog(frame, SVGLoader.listSVGs(), this);
		}
		else if(source.getText().equals("Online"))
		{
			NetworkDialog.createAndShowGUI(this, 0);
		}
		else if(source.getText().equals("Local"))
		{
			NetworkDialog.createAndShowGUI(this, 1);	
		}
		else if(source.getText().equals("Quit"))
		{
			// System.exit runs the shutdown hook registered in createFrame, which saves the trial
			// and preferences when the last load succeeded.
			System.exit(0);
		}
		
		else//could be a preset
		{
			// Any other text is taken as a preset game name and loaded as <text>.lud; a failure is
			// reported as a missing game.
			try
			{
				loadGameFromName(source.getText()+".lud");
			
			}catch(final Exception exception)
			{
				System.out.println("This game no longer exists");
			}
		}
	}
	
	//-------------------------------------------------------------------------
	
	/**
	 * Starts a thread to estimate the game-tree complexity, with periodic feedback. 
	 */
	private void estimateGameTreeComplexity()
	{
		// Disabled for deduction puzzles.
		if (ref.context.game().isDeductionPuzzle())
		{
			view.addText(2, "Estimate Game Tree Complexity is disabled for deduction puzzles." + "\n");
			return;
		}

		final double numSecs = 30.0;

		// The estimate runs on a daemon thread and only the result display is posted back to the
		// event thread, so the window stays responsive for the 30 seconds.
		final Thread thread = new Thread(new Runnable() {
			@Override
			public void run()
			{			
				// This estimate recompiles from savedLudName with the current game's options.
				final TObjectDoubleHashMap<String> results = Complexity.estimateGameTreeComplexity(savedLudName, ref.context.game().gameOptions(), numSecs);
				final double avgNumDecisions = results.get("Avg Num Decisions");
				final double avgTrialBranchingFactor = results.get("Avg Trial Branching Factor");
				final double power = results.get("Estimated Complexity Power");
				final int numTrials = (int)results.get("Num Trials");

				EventQueue.invokeLater(new Runnable()
				{
					@Override
					public void run()
					{
						view.addText(2, "Avg. number of decisions per trial = " + avgNumDecisions + "." + "\n");
						view.addText(2, "Avg. branching factor per trial = " + avgTrialBranchingFactor + "." + "\n");
						// The exponent is rounded up: an estimated power of 12.3 is shown as
						// 10^13.
						view.addText(2, "Estimated game-tree complexity ~= 10^" + (int)Math.ceil(power) + "." + "\n");
						view.addText(2, "Statistics collected over " + numTrials + " random trials." + "\n");
					}
				});
			}
	    });
	    
		// Tab 2 is selected before the start message is written there.
		view.selectTab(2);
		view.addText(2, "Estimate Game Tree Complexity is starting. This will take a bit over " + (int)numSecs + " seconds." + "\n");
		thread.setDaemon(true);
	    thread.start();
	}
	
	//-------------------------------------------------------------------------
	
	/**
	 * Starts a thread to estimate the game length, with periodic feedback. 
	 */
	private void estimateGameLength()
	{
		if (ref.context.game().isDeductionPuzzle())
		{
			view.addText(2, "Estimate Game Length is disabled for deduction puzzles." + "\n");
			return;
		}

		final double numSecs = 30.0;

		final Thread thread = new Thread(new Runnable() {
			@Override
			public void run()
			{			
				// Unlike the other two estimates, this one uses the compiled game of the current
				// context instead of recompiling from savedLudName.
				final TObjectDoubleHashMap<String> results = Complexity.estimateGameLength(ref().getContext().game(), numSecs);
				final double avgNumDecisions = results.get("Avg Num Decisions");
				final double avgNumPlayerSwitches = results.get("Avg Num Player Switches");
				final int numTrials = (int)results.get("Num Trials");

				EventQueue.invokeLater(new Runnable()
				{
					@Override
					public void run()
					{
						view.addText(2, "Avg. number of decisions per trial = " + avgNumDecisions + "." + "\n");
						view.addText(2, "Avg. number of player switches per trial = " + avgNumPlayerSwitches
									 + "." + "\n");
						view.addText(2, "Statistics collected over " + numTrials + " random trials." + "\n");
					}
				});
			}
	    });
	    
		view.selectTab(2);
		view.addText(2, "Estimate Game Length is starting. This will take a bit over " + (int)numSecs + " seconds." + "\n");
		thread.setDaemon(true);
	    thread.start();
	}
	
	//-------------------------------------------------------------------------
	
	/**
	 * Starts a thread to estimate the branching factor, with periodic feedback. 
	 */
	private void estimateBranchingFactor()
	{
		if (ref.context.game().isDeductionPuzzle())
		{
			view.addText(2, "Estimate Branching Factor is disabled for deduction puzzles." + "\n");
			return;
		}

		final double numSecs = 30.0;

		final Thread thread = new Thread(new Runnable() {
			@Override
			public void run()
			{			
				// Recompiles from savedLudName with the current options, like the game-tree
				// estimate.
				final TObjectDoubleHashMap<String> results = Complexity.estimateBranchingFactor(savedLudName, ref.context.game().gameOptions(), numSecs);			
				final double avgTrialBranchingFactor = results.get("Avg Trial Branching Factor");
				final double avgStateBranchingFactor = results.get("Avg State Branching Factor");
				final int numTrials = (int)results.get("Num Trials");

				EventQueue.invokeLater(new Runnable()
				{
					@Override
					public void run()
					{
						view.addText(2, "Avg. branching factor per trial = " + avgTrialBranchingFactor + "." + "\n");
						view.addText(2, "Avg. branching factor per state = " + avgStateBranchingFactor + "." + "\n");
						view.addText(2, "Statistics collected over " + numTrials + " random trials." + "\n");
					}
				});
			}
	    });
	    
		view.selectTab(2);
		view.addText(2, "Estimate Branching Factor is starting. This will take a bit over " + (int)numSecs + " seconds." + "\n");
		thread.setDaemon(true);
	    thread.start();
	}
	
	//-------------------------------------------------------------------------
	
	@Override
	public void itemStateChanged(final ItemEvent e)
	{
		// Checkbox-style menu items are handled by text: most settings flip static flags, rule
		// toggles restart the game, and game option items trigger a recompile.
		final JMenuItem source = (JMenuItem) e.getSource();
		if(source.getText().equals("Sandbox Mode (Beta)"))
		{
			// Turning sandbox on saves the real end rules and installs an end whose condition is
			// the constant false, so no result is reached while sandboxing.
			Settings.sandboxMode = !Settings.sandboxMode;

			//if turning sandbox mode on then play as both
			if(Settings.sandboxMode)
			{
				setAgentsPaused(true);

				priorSandboxEndRules = ref.context.game().rules().end();
				ref.context.game().rules().setEnd(new End(new If(BooleanConstant.construct(false), new Result(RoleType.P1, ResultType.Win), null), null));
				try
				{
					// When the live trial's length differs from the saved trial's, the board is
					// cleared and the live moves replayed; any exception, such as a null
					// savedTrial, is swallowed and the board left as it was.
					if(ref().trial().moves().size() != savedTrial.moves().size())
					{
						view().clearText(1);

						final List<Move> tempActions = new ArrayList<Move>(ref().trial().moves());
						clearBoard();
						
						for (int i=ref().trial().moves().size();i < tempActions.size();i++)
							ref().makeSavedMove(tempActions.get(i), true);

					}
				}
				catch(final Exception ex)
				{
					
				}
	
				frame.setJMenuBar(new MainMenu(this, this, ref, this));
			}
			else
			{
				// Turning sandbox off restores the saved end rules, clears cached legal moves and
				// asks the game for moves again under those rules.
				ref.context.game().rules().setEnd(priorSandboxEndRules);
				ref.context.trial().clearLegalMoves();
				ref.context.game().moves(ref.context);
				frame.setJMenuBar(new MainMenu(this, this, ref, this));
			}
		}
		
		if (source.getText().equals("Auto From Moves"))
			Settings.autoMoveFrom = !Settings.autoMoveFrom;
		if (source.getText().equals("Auto To Moves"))
			Settings.autoMoveTo = !Settings.autoMoveTo ;
			
		if (source.getText().equals("Show Possible Moves"))
			Settings.showPossibleMoves = !Settings.showPossibleMoves;
		
		if (source.getText().equals("Show Board"))
			Settings.showBoard = !Settings.showBoard;
		if (source.getText().equals("Show Pieces"))
			Settings.showPieces = !Settings.showPieces;
		else if (source.getText().equals("Show Graph"))
			Settings.showGraph = !Settings.showGraph;
		else if (source.getText().equals("Show Axes"))
			Settings.showAxes = !Settings.showAxes;
		else if (source.getText().equals("Show Cell Indices"))
		{
			// Cell indices and coordinates exclude each other: if coordinates were on they are
			// switched off and the menu rebuilt so its checkbox shows that; the Show Coordinates
			// case mirrors this.
			Settings.showCellIndices = !Settings.showCellIndices;
			
			if (Settings.showCoordinates)
			{
				Settings.showCoordinates = false;
				frame.setJMenuBar(new MainMenu(this, this, ref, this));
			}
		}
		else if (source.getText().equals("Show Edge Indices"))
			Settings.showEdgeIndices = !Settings.showEdgeIndices;
		else if (source.getText().equals("Show Face Indices"))
			Settings.showFaceIndices = !Settings.showFaceIndices;
		else if (source.getText().equals("Show Coordinates"))
		{
			Settings.showCoordinates = !Settings.showCoordinates;
			
			if (Settings.showCellIndices)
			{
				Settings.showCellIndices = false;
				frame.setJMenuBar(new MainMenu(this, this, ref, this));
			}
		}
		else if (source.getText().equals("Show AI Distribution"))
			Settings.showAIDistribution = !Settings.showAIDistribution;
		else if (source.getText().equals("Show Last Move"))
			Settings.showLastMove = !Settings.showLastMove;
		else if (source.getText().contains("Show Track"))
		{
			// The item text is compared with each track name and the matching track's visibility
			// flipped.
			for (int i=0;i<Settings.trackNames.size();i++)
			{
				if (source.getText().equals(Settings.trackNames.get(i)))
					Settings.trackShown.set(i, !Settings.trackShown.get(i));
			}
		}
		else if (source.getText().equals("Swap Rule"))
		{
			// The new flag is pushed into each non-null phase's play rules and the game restarts
			// so it applies from the first move.
			Settings.swapRule = !Settings.swapRule;
			for (final Phase p : ref.context.game().rules().phases())
				if (p != null)
					p.play().setSwap(Settings.swapRule);
			
			restartGame(false);
		}
		else if (source.getText().equals("No Repetition"))
		{
			Settings.noRepetition = !Settings.noRepetition;
			for (final Phase p : ref.context.game().rules().phases())
				if (p != null)
					p.play().setNoRepetition(Settings.noRepetition);
			
			restartGame(false);
		}

		else if (source.getText().equals("Automatic"))
		{
			// Puzzle value selection codes: 2 automatic, 0 dialog, 1 cycle; the menu is rebuilt
			// after each change.
			SettingsGeneral.setPuzzleDialogOption(2);
			frame.setJMenuBar(new MainMenu(this, this, ref, this));
		}
		else if (source.getText().equals("Dialog"))
		{
			SettingsGeneral.setPuzzleDialogOption(0);
			frame.setJMenuBar(new MainMenu(this, this, ref, this));
		}
		else if(source.getText().equals("Cycle"))
		{
			SettingsGeneral.setPuzzleDialogOption(1);
			frame.setJMenuBar(new MainMenu(this, this, ref, this));
		}
		else if(source.getText().equals("Illegal Moves Allowed"))
		{
			SettingsGeneral.setIllegalMovesValid(!SettingsGeneral.isIllegalMovesValid());
		}
		else if(source.getText().equals("Show Possible Values"))
		{
			SettingsGeneral.setShowCandidateValues(!SettingsGeneral.isShowCandidateValues());
		}
		
		else if(ref.context.game().gameOptions().hasOptions()) //find option they actually selected
		{
			
				
			// An option item sits in a popup whose invoker is the option group's JMenu; the group
			// is found by matching that menu's text with each list's first heading, and the entry
			// by its second heading.
			final JPopupMenu fromParent = (JPopupMenu)source.getParent();
			
			final JMenu parent = (JMenu)fromParent.getInvoker();
			
			//search through menu		
			for (int i = 0; i < ref.context.game().gameOptions().optionsAvailable().length;i++)
			{
				final List<Option> options = ref.context.game().gameOptions().optionsAvailable()[i];
				if (options.isEmpty())
					continue;
				
				if (options.get(0).headings().get(0).equals(parent.getText()))				
				{
					
					for (int j=0;j<options.size();j++)
					{					
						final Option option = options.get(j);
						// Choosing the entry that is already current does nothing; otherwise the
						// index is stored and the user description recompiled with menuOption
						// true, so the new choice is used, with a restart if that call throws.
						if (option.headings().get(1).equals(source.getText()) && ref.context.game().gameOptions().currentOptions()[i] != j)
						{
							//the game option has been changed, recompile the game and start a new one
							ref.context.game().gameOptions().currentOptions()[i] = j;
							
							System.out.println("Option selected from menu, recompiling...");
							
							try
							{
								compileAndShowGame(compiler.Compiler.getCompiler().userDescription(), true, false);
								
							}
							catch (Exception e1)
							{
								restartGame(false);
							}
							
							break;
						}
					}
				}
			}
			

		}
		
		view.repaint();
		frame.revalidate();
	}
	
	//-------------------------------------------------------------------------
	
	public void generateThumbnails()
	{
		// Renders two square images at the view's current resolution: -a from the start position
		// and -b after a playout on a separate context. It then writes -c as a copy of -b for
		// games whose board is empty at the start (Mancala boards excepted) and of -a otherwise.
		// Files go to the working directory as thumb-<game name>-a/-b/-c.png, and the live game is
		// only touched by the final restart.
		final int originalResolution = view.resolution();
		final int imageSize = view.resolution();
		
		//GENERATE EMPTY BOARD THUMBNAILS
		final BufferedImage image = new BufferedImage(imageSize, imageSize, BufferedImage.TYPE_INT_ARGB);
		
		// access the graphics2D object associated with the BufferedImage
		final Graphics2D g2d = image.createGraphics();
		
		// apply the rendering hints to create smoother image. 
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
		                   RenderingHints.VALUE_ANTIALIAS_ON);
		
		// render at highest possible quality
		g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
		g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
		g2d.setRenderingHint(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_QUALITY);
		g2d.setRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
		g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		
		Board board = ref.context.game().board();
		
		// A hidden board is set to null, so the SVG draws below throw and are skipped by their
		// catch blocks, leaving only drawState.
		if (MetadataFunctions.getBoardHidden(ref.context.game().metadata()))
			board = null;
		
		final Rectangle bounds = new Rectangle(0, 0, imageSize, imageSize);
		
		final Trial trial = new Trial(ref.context.game());
		final Context context = new Context(ref.context.game(), trial);
		ref.context.game().start(context);
		
		// Any site of container 0 holding a piece after start marks the board as not empty.
		boolean boardEmptyAtStart = true;
		for (int i = 0; i < ref.context.board().numSites(); i++)
		{
			if (context.containerState(0).what(i) != 0)
				boardEmptyAtStart = false;
		}
		
		// Force a draw of the board image in case it wasn't drawn yet
		try
		{
			final String svg = board.getSVGImage();
			final BufferedImage img = SVGUtil.createSVGImage(svg, imageSize, imageSize);
			g2d.drawImage(img, 0, 0, imageSize, imageSize, 0, 0, img.getWidth(), img.getHeight(), null);
		}
		catch (final Exception e)
		{
			// Do nothing and drawState() will work fine without forced drawing of SVG image
		}
		
		
		view.getGameView().drawState(g2d, context, bounds, view.resolution(), this);
		try
		{
			final String svg = board.getSVGImage();
			final BufferedImage img = SVGUtil.createSVGImage(svg, imageSize, imageSize);
			g2d.drawImage(img, 0, 0, imageSize, imageSize, 0, 0, img.getWidth(), img.getHeight(), null);
		}
		catch (final Exception e)
		{
			// Do nothing and drawState() will work fine without forced drawing of SVG image
		}
		view.getGameView().drawState(g2d, context, bounds, view.resolution(), this);
		try
		{
			final File outputfile = new File("./thumb-" + ref.context.game().name() + "-a.png");
			ImageIO.write(image, "png", outputfile);
		}
		
		catch (final IOException e)
		{
			e.printStackTrace();
		} 
			
		//GENERATE POSITION BASED THUMBNAILS
		final BufferedImage image2 = new BufferedImage(imageSize, imageSize, BufferedImage.TYPE_INT_ARGB);
		
		// access the graphics2D object associated with the BufferedImage
		final Graphics2D g2d2 = image2.createGraphics();
		
		// apply the rendering hints to create smoother image. 
		g2d2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
		                   RenderingHints.VALUE_ANTIALIAS_ON);
		
		// render at highest possible quality
		g2d2.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
		g2d2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
		g2d2.setRenderingHint(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_QUALITY);
		g2d2.setRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
		g2d2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		
		Board board2 = ref.context.game().board();
		
		if (MetadataFunctions.getBoardHidden(ref.context.game().metadata()))
			board2 = null;
		
		final Rectangle bounds2 = new Rectangle(0, 0, imageSize, imageSize);
		
		final Trial trial2 = new Trial(ref.context.game());
		
		final Context context2 = new Context(ref.context.game(), trial2);
		ref.context.game().start(context2);
		
		// The -b position comes from a fresh context played out from the start, so the referee's
		// trial is not changed.
		ref.context.game().playout(context2, null, 1.0, null, null, 0, 1000, -1.f);
		
		// Force a draw of the board image in case it wasn't drawn yet
		try
		{
			final String svg = board2.getSVGImage();
			final BufferedImage img = SVGUtil.createSVGImage(svg, imageSize, imageSize);
			g2d2.drawImage(img, 0, 0, imageSize, imageSize, 0, 0, img.getWidth(), img.getHeight(), null);
		}
		catch (final Exception e)
		{
			// Do nothing and drawState() will work fine without forced drawing of SVG image
		}
		
		view.getGameView().drawState(g2d2, context2, bounds2, view.resolution(), this);
		try
		{
			final String svg = board2.getSVGImage();
			final BufferedImage img = SVGUtil.createSVGImage(svg, imageSize, imageSize);
			g2d2.drawImage(img, 0, 0, imageSize, imageSize, 0, 0, img.getWidth(), img.getHeight(), null);
		}
		catch (final Exception e)
		{
			// Do nothing and drawState() will work fine without forced drawing of SVG image
		}
		view.getGameView().drawState(g2d2, context2, bounds2, view.resolution(), this);
		try
		{
			final File outputfile = new File("./thumb-" + ref.context.game().name() + "-b.png");
			ImageIO.write(image2, "png", outputfile);
		}
		
		catch (final IOException e)
		{
			e.printStackTrace();
		}
		
		// The -c file reuses one of the two images already rendered instead of drawing again.
		if (boardEmptyAtStart && !(ref.context.game().board() instanceof MancalaBoard))//boards starting empty use the position after the playout
		{
			final File outputfile = new File("./thumb-" + ref.context.game().name() + "-c.png");						
			try
			{
				ImageIO.write(image2, "png", outputfile);
			}
			catch (final IOException e)
			{
				e.printStackTrace();
			}
		}		
		else //otherwise use the starting position
		{
			final File outputfile = new File("./thumb-" + ref.context.game().name() + "-c.png");						
			try
			{
				ImageIO.write(image, "png", outputfile);
			}
			catch (final IOException e)
			{
				e.printStackTrace();
			}
		}
		
		// The resolution is set back and the game restarted, which also replaces the live context.
		view.setResolution(originalResolution);
		view.repaint();
		frame.revalidate();
		restartGame(false);
	}
	
	
	//-------------------------------------------------------------------------
	/**
	 * Performing every onChangeGame
	 */
	public void onGameChanged() 
	{
		// Any saved trial refers to the previous game and is dropped.
		savedTrial = null;
		calculateAgentPaused();
	}
	
	//-------------------------------------------------------------------------
	
	/**
	 * Updates the current game's stored initial RNG state
	 */
	public void updateCurrentGameRngInternalState()
	{
		// Captures the current context's RNG state; callers take it just before game start so
		// clearBoard can restore it, hosts can send it and saved trials can record it.
		currGameStartRngState = (RandomProviderDefaultState) ref.getContext().rng().saveState();
	}
	//-------------------------------------------------------------------------
	
	/**
	 * @return The current game's stored initial RNG state
	 */
	public RandomProviderDefaultState getCurrGameStartRngState()
	{
		return currGameStartRngState;
	}
	
	//-------------------------------------------------------------------------
	
	/**
	 * @return The list of AI's in use in current game
	 */
	public List<AI> liveAIs()
	{
		return liveAIs;
	}
	
	//-------------------------------------------------------------------------
	
	/**
	 * @param ais sets what AI's are used by the players
	 */
	public void setLiveAIs(final List<AI> ais)
	{
		liveAIs = ais;
	}
	
	//-------------------------------------------------------------------------
	
	public static void gameScreenshot(final String savedName)
	{
		// Paints the last panel of the view into an RGB image the size of that panel's placement
		// and writes it as <savedName>.png in the working directory; the menu passes a name built
		// from the current time in milliseconds.
		final BufferedImage img = new BufferedImage((int) ((ViewPanel) view.getPanels().get(view.getPanels().size()-1)).placement().getWidth(), 
				(int) ((ViewPanel) view.getPanels().get(view.getPanels().size()-1)).placement().getHeight(),
                BufferedImage.TYPE_INT_RGB);
		
		((ViewPanel) view.getPanels().get(view.getPanels().size()-1)).paint((Graphics2D) img.getGraphics());
		
		final File outputfile = new File(savedName+".png");
		try
		{
			ImageIO.write(img, "png", outputfile);
		}
		catch (final IOException e)
		{
			e.printStackTrace();
		}
	}
	
	//-------------------------------------------------------------------------
	
	/**
	 * Show the "about" dialog box info.
	 */
	public void showAboutDialog()
	{
		// The dialog text is made of fixed blocks followed by the credits of each non-null
		// component and container of the current game, separated by spaces.
		final StringBuilder sbDescription = new StringBuilder();
		sbDescription.append(AppName + " for the Ludii General Game System\n");
		sbDescription.append("Player version " + PlayerVersion + "\n");

		final StringBuilder sbVersion = new StringBuilder();
		sbVersion.append("Ludii Library version 0.2.1 (13/8/2019)" + "\n");

		final StringBuilder sbLegal = new StringBuilder();
		sbLegal.append("Alex Carter (c) 2014-9" + "\n\n");

		final StringBuilder sbTeam = new StringBuilder();
		sbTeam.append("Design: Alex Carter with help from Sam Porter" + "\n\n");
		sbTeam.append("Implementation: Alex Carter, Jordan Reyes, Taylor Quinn,\nMorgan Hale, Sam Porter, Robin Vale, Casey Lin\nand Drew Moss" + "\n\n");
		sbTeam.append("Testing: Jamie Fox" + "\n\n");

		final StringBuilder sbAdmin = new StringBuilder();
		sbAdmin.append("Developed as part of the Digital Ludeme Project, " + "\nfunded by ERC Consolidator Grant #771292, and run" + "\nby Alex Carter at Maastricht University's DKE." + "\n\n");

		final StringBuilder sbURLs = new StringBuilder();
		sbURLs.append("http://games.example" + "\n" + "http://project.example" + "\n\n");

		final StringBuilder sbCredits = new StringBuilder();
        
        for (final Component component : ref.context.game().equipment().components())
        {
        	if (component != null)
        	{
        		final String credit = component.credit();
        		
        		if (credit != null)
        		{
        			sbCredits.append(credit + " ");
        		}
        	}
        }
        
        for (final Container container : ref.context.game().equipment().containers())
        {
        	if (container != null)
        	{
        		final String credit = container.credit();
        		
        		if (credit != null)
        		{
        			sbCredits.append(credit + " ");
        		}
        	}
        }
        
        final URL iconURL = PlayerApp.class.getResource("/all-logos-64.png");
        final ImageIcon icon = new ImageIcon(iconURL);
        
		JOptionPane.showMessageDialog(frame, (sbDescription.toString() + sbVersion.toString() + sbLegal.toString() + sbTeam.toString() + sbAdmin.toString() + sbURLs.toString() + sbCredits.toString()), AppName, JOptionPane.PLAIN_MESSAGE, icon);
	}
	
	
	//-------------------------------------------------------------------------

	/**
	 * Loads custom colour preferences when a predefined game is loaded.
	 */
	public void loadGameSpecificPreference()
	{
		// Colours are reset to the originals and the custom flags cleared first, so a game without
		// saved preferences does not inherit the previous game's colours.
		SettingsColour.setDefaultPlayerColours(SettingsColour.originalPlayerColours());
		SettingsColour.setCustomBoardColour(new Color[7]);
		SettingsColour.setCustomBoardColoursFound(false);
		SettingsColour.setCustomPlayerColoursFound(false);
		
		try
		{
			// Per-game player colours are looked up by savedLudName; any exception falls back to
			// the original colours.
			SettingsColour.setCustomPlayerColours(SettingsColour.getGamePreferencePlayerColors(savedLudName));
		}
		catch (final Exception e)
		{
			SettingsColour.setCustomPlayerColours(SettingsColour.originalPlayerColours());
		}
		
		try
		{
			// Board colours are applied only when a non-null set is found; errors keep the cleared
			// defaults.
			final Color[] c = SettingsColour.getGamePreferenceBoardColors(savedLudName);
			if (c != null)
			{
				SettingsColour.setCustomBoardColour(c);
				SettingsColour.setCustomBoardColoursFound(true);
			}
		}
		catch (final Exception e)
		{
			
		}
		
	}
	
	//-------------------------------------------------------------------------

	/**
	 * Loads preferences file if one exist (at the start of opening app and when preference restore defaults is clicked)
	 */
	public void loadPreferences()
	{
		// preferencesLoaded becomes true only if every step of the try below succeeds.
		preferencesLoaded = false;//false need to be loaded - becomes true if file is found and all the values were set properly
		 
		// Reads ludii_preferences.json from the working directory. Required keys use get methods,
		// which throw when a key is missing; any exception, including a version mismatch, reaches
		// the catch that deletes the file, so defaults apply on the next start too. Keys read with
		// opt methods default to false or an empty string.
		try (final InputStream inputStream = new FileInputStream(new File("." + File.separator + "ludii_preferences.json"))) 
		{
			final JSONObject json = new JSONObject(new JSONTokener(inputStream));
			if (!json.getString("VersionNumber").equals(currentVersion))
				throw new Exception("Incorrect version number");
			
			//set stuff - just everything in preferences here like windows size displays etc. 
			savedGameName = json.getString("SavedGameName");
		
			
			gameOptionsFromPrefs = new GameOptions();
			
			// One Options_<i> entry is read per option slot of a default GameOptions.
			for (int optionIndex = 0; optionIndex < gameOptionsFromPrefs.currentOptions().length; optionIndex++)
			{
				gameOptionsFromPrefs.currentOptions()[optionIndex] = json.getInt("Options_" + optionIndex);
			}
			
			gameOptionsFromPrefs.setOptionsLoaded(json.getBoolean("OptionsEnabled"));
			
			final ArrayList<String> listdata = new ArrayList<String>(); 
	        final JSONArray jArray = json.getJSONArray("OptionStrings");
	        if (jArray != null) { 
	           for (int i=0;i<jArray.length();i++){ 
	        	   listdata.add(jArray.getString(i));
	           } 
	        } 
	        
	        loadedOptionStrings = listdata; 
			
			// For a file-based game the saved trial is only reloaded when the stored time string
			// matches the file's current modification time (compared with String.matches); for a
			// bundled game it is always reloaded.
			loadedFromMemory = json.getBoolean("LoadedFromMemory");
			setSavedLudName(json.getString("SavedLudName"));
			if (!loadedFromMemory)
			{
				// compare lastModifiedTime
				
				final String fileModifiedTime = json.getString("SavedLudLastModifiedTime");
				
				final Path path = Paths.get(savedLudName());
				final FileTime fileTime = Files.getLastModifiedTime(path);
				//offer load trial
				if (fileModifiedTime.matches(fileTime.toString()))
					loadTrial = true;
			
			}
			else{
				loadTrial = true;
			}
			Settings.showPossibleMoves = json.optBoolean("ShowPossibleMoves");
			Settings.showLastMove = json.optBoolean("ShowLastMove");
			Settings.showAIDistribution = json.optBoolean("ShowAIDistribution");
			Settings.showBoard = json.optBoolean("ShowBoard");
			Settings.showPieces = json.optBoolean("ShowPieces");
			Settings.showGraph = json.optBoolean("ShowGraph");
			Settings.showAxes = json.optBoolean("ShowAxes");
			Settings.showCellIndices = json.optBoolean("ShowCellIndices");
			Settings.showEdgeIndices = json.optBoolean("ShowEdgeIndices");
			Settings.showFaceIndices = json.optBoolean("ShowFaceIndices");
			Settings.showCoordinates = json.optBoolean("ShowCoordinates");
			SettingsGeneral.setMoveCoord(json.optBoolean("MoveCoord"));
			Settings.hideAiMoves = json.optBoolean("HideAiMoves");
			Settings.showAnimation = json.optBoolean("ShowAnimation");
			Settings.cursorTooltip = json.optBoolean("CursorTooltip");
			Settings.swapRule = json.optBoolean("SwapRule");
			Settings.noRepetition = json.optBoolean("NoRepetition");
			
			for (int p = 0; p < recentGames.length; p++)
			{
				if (json.has("RecentGames_" + p))
					recentGames[p] = json.getString("RecentGames_" + p);
			}

			SettingsGeneral.setPieceStyleExtension(json.optString("pieceStyleExtension"));
			SettingsNetwork.setLoginUsername(json.optString("LoginUsername"));
			SettingsNetwork.setRememberDetails(json.optBoolean("RememberDetails"));
			SettingsNetwork.setSendGamesToDatabase(json.optBoolean("SendGameDB"));
			
			// Window size and position are required integers; a missing one rejects the whole
			// file.
			final int frameWidth = json.getInt("FrameWidth");
			final int frameHeight = json.getInt("FrameHeight");
			final int frameX = json.getInt("FrameLocX");
			final int frameY = json.getInt("FrameLocY");
			
			Settings.defaultWidth = frameWidth;
			Settings.defaultHeight = frameHeight;
			Settings.defaultX = frameX;
			Settings.defaultY = frameY;
			Settings.frameMaximised = json.optBoolean("FrameMaximizedBoth");
			
			// Names, AI selections and search times are read for every index of their arrays, so a
			// shorter saved list rejects the file.
			for (int p = 0; p < MainView.playerNames.length; p++)
			{
				MainView.playerNames[p] = json.getString("Names_" + p);
			}
			for (int p = 0; p < aiSelected.length; p++)
			{
				aiSelected[p] = json.getJSONObject("AI_" + p);
			}
			for (int p = 0; p < Settings.aiSearchTime.length; p++)
			{
				Settings.aiSearchTime[p] = json.getDouble("SearchTime_" + p);
			}
			
			SettingsGeneral.setPuzzleDialogOption(json.getInt("PuzzleValueSelection"));
			SettingsGeneral.setIllegalMovesValid(json.getBoolean("IllegalMoves"));
			SettingsGeneral.setShowCandidateValues(json.getBoolean("CandidateMoves"));
			
			//get paths of which colour in each slot returned
			//convert colours back to color object
		    final Iterator<String> keysToCopyIterator = json.keys();
		    final List<String> keysList = new ArrayList<String>();
		    while(keysToCopyIterator.hasNext()) {
		        final String key = keysToCopyIterator.next();
		        keysList.add(key);
		    }
		    final String[] keysArray = new String[keysList.size()];
		    keysList.toArray(keysArray);
			
			// Colour preferences live under keys prefixed SPC (player colours) or SBC (board
			// colours) followed by the game name, which is recovered by cutting off the prefix; in
			// board lists -1 stands for null, as appClosedTasks writes it.
			for (int i=0;i<keysArray.length;i++)
			{
				if (keysArray[i].substring(0,3).contentEquals("SPC"))
				{
					// Player colours start from the originals, so slots beyond the saved list keep
					// their original colour.
					final Color[] playerColours = SettingsColour.originalPlayerColours();
					final JSONArray listPlayer = json.getJSONArray(keysArray[i]);
					for (int j=0;j<listPlayer.length();j++)
					{
						playerColours[j] = new Color(listPlayer.getInt(j));
					}
					SettingsColour.getSavedPlayerColourPreferences().add(new SettingsColour.PlayerColourPreference(keysArray[i].substring(3),playerColours));
				}
				if (keysArray[i].substring(0,3).contentEquals("SBC"))
				{
					final Color[] boardColour = new Color[7];
					final JSONArray listBoard = json.getJSONArray(keysArray[i]);
					for (int j=0;j<listBoard.length();j++)
					{
						if (listBoard.getInt(j) == -1)
							boardColour[j] = null;
						else
							boardColour[j] = new Color(listBoard.getInt(j));
					}
					SettingsColour.getSavedBoardColourPreferences().add(new SettingsColour.BoardColourPreference(keysArray[i].substring(3),boardColour));
				}
			}
			
			// Names and AI choices are backed up so leaving an online game later restores them.
			MainView.backupPlayerNames();
			backupAiPlayers();
				
			System.out.println("Preferences loaded");
			preferencesLoaded = true;
		}
		catch (final Exception ex) 
		{
			System.out.println("Loading default preferences");
			final File brokenPreferences = new File("." + File.separator + "ludii_preferences.json");
			brokenPreferences.delete();
		}
	} 
	
	//-------------------------------------------------------------------------
		
	/**
	 * Loads ludii.trl file if one exist (at the start of opening app)
	 */
	public void loadStartTrial()
	{
		// ludii.trl in the working directory holds the trial saved on exit; if missing, an empty
		// file is created and nothing loads. Otherwise, when loadPreferences allowed it, the trial
		// is loaded later from the event queue and the spinner stopped after that. An exception
		// while checking the file deletes it.
		try
		{
		final File file = new File("." + File.separator + "ludii.trl");
		if (!file.exists())
			try
			{
				file.createNewFile();
			}
			catch (final IOException e1)
			{
				e1.printStackTrace();
			}
		
		else
		{
			if (loadTrial)
				EventQueue.invokeLater(new Runnable()
				{
					@Override
					public void run()
					{
						loadTrial(file);
						refreshPieceImages();
						try {
							EventQueue.invokeLater(new Runnable() {
								public void run() {
									view.stopSpinner();
									view.repaint();
									view.revalidate();
									view.setResolution(view.resolution());
									GraphicsCache.clearAllCachedImages();
								}
							});
						} catch (Exception e1) {
							// Do nothing
						}
					}
				});
		}}
		catch (final Exception e)
		{
			final File brokenTrial = new File("." + File.separator + "ludii.trl");
			brokenTrial.delete();
		}
		
	}
	
	/**
	 * Loads a demo described by JSON: Game and optional Options choose and compile the game,
	 * Player <n> entries may set an AI and a Time Limit, Settings may set Show AI Distribution,
	 * and Trial names a classpath resource whose moves are replayed as loadTrial does.
	 */
	public final void loadDemo(final JSONObject jsonDemo)
	{
		setAgentsPaused(true);
		final String gameName = jsonDemo.getString("Game");
		final List<String> gameOptions = new ArrayList<String>();
		final JSONArray optionsArray = jsonDemo.optJSONArray("Options");
		if (optionsArray != null)
		{
			for (final Object object : optionsArray)
			{
				gameOptions.add((String)object);
			}
		}
		loadGameFromName(gameName, gameOptions, true);
		
		// Seats run from 1 to the player count of the game just loaded.
		for (int p = 1; p <= ref.getContext().game().players().count(); p++)
		{
			final JSONObject jsonPlayer = jsonDemo.optJSONObject("Player " + p);
			
			if (jsonPlayer != null)
			{
				if (jsonPlayer.has("AI"))
					updateSelectedAI(jsonPlayer,p);
				
				if (jsonPlayer.has("Time Limit"))
					Settings.aiSearchTime[p] = jsonPlayer.getDouble("Time Limit"); 
			}
		}
		
		final JSONObject jsonSettings = jsonDemo.optJSONObject("Settings");
		if (jsonSettings != null && jsonSettings.has("Show AI Distribution"))
			Settings.showAIDistribution = jsonSettings.getBoolean("Show AI Distribution");
		
		frame.setJMenuBar(new MainMenu(this, this, ref, this));
		
		if (jsonDemo.has("Trial"))
		{
			// Backslashes in the resource path become slashes before it is read from the
			// classpath.
			final String trialFile = jsonDemo.getString("Trial").replaceAll(Pattern.quote("\\"), "/");
			try
			{
				final MatchRecord loadedRecord = MatchRecord.loadMatchRecordFromInputStream(new InputStreamReader(MainMenu.class.getResourceAsStream(trialFile)), ref.context.game());
				savedTrial = loadedRecord.trial();
				canSendToDatabase = false;
				final List<Move> tempActions = new ArrayList<Move>(savedTrial.moves());
				this.currGameStartRngState = loadedRecord.rngState();
				
				clearBoard();		
				
				// Replays from the trial's length after the restart onward, as in loadTrial.
				for (int i = ref.trial().moves().size();i < tempActions.size();i++)
					ref.makeSavedMove(tempActions.get(i), true);
				
				// clear the saved trial now that its moves have been replayed
				setSavedTrial(null);
				SettingsGeneral.setIndexSelected(-1);
				canSendToDatabase = false;
				
				
			}
			catch (final IOException e)
			{
				e.printStackTrace();
			}	
		}
	}
	
	//-------------------------------------------------------------------------
	/**
	 * performed when app is closed - saving stuff to preferences file (create preferences file of one doesn't exist) and save current trial
	 */
	public void appClosedTasks() 
	{
		// Saves the current trial to ludii.trl first, then the preferences, then logs out; each
		// step catches its own failures so one failing does not stop the next.
		File file = new File("." + File.separator + "ludii.trl");
		//Save trial to text file
		saveTrial(file);
		
   	 	BufferedWriter bw = null;
   	 	// saving preferences 
   	 	try {			
   			// Online names and AIs are restored first so the preferences record the local setup,
   			// not the online one.
   			MainView.restorePlayerNames();//eg restore the name of the player if an online game is running
   			restoreAiPlayers();//replace agents with what they were - this handles an online game running in a file and the host committing logoff
   			file = new File("." + File.separator + "ludii_preferences.json");
   			if (!file.exists())
   			{
   				file.createNewFile();
   			}
   			
   			// Keys mirror those read by loadPreferences; a key read there with a get method but
   			// missing here makes the next start discard the whole file.
   			final JSONObject json = new JSONObject();
   			
   			json.put("SavedLudName", savedLudName());
   			
   			json.put("SavedGameName", ref.context.game().name());
   			
         	for (int optionIndex = 0; optionIndex < ref.context.game().gameOptions().currentOptions().length; optionIndex++)
        	{
         		json.put("Options_" + optionIndex, ref.context.game().gameOptions().currentOptions()[optionIndex]);
        	}
         	
         	json.put("OptionsEnabled", ref.context.game().gameOptions().optionsLoaded());
         	
			//Construct list of options selected in game		
	        List<String> gameOptionStrings;
	        if (ref.getContext().game().gameOptions() != null)//NULL early in the startup of app before context is set up
	        {
	        	gameOptionStrings = ref.getContext().game().gameOptions().toStrings();
	        }
	        else
	        {
	        	gameOptionStrings = new ArrayList<String>();
	        }
	        
	        final JSONArray jsonArray = new JSONArray(gameOptionStrings);
			
			json.put("OptionStrings", jsonArray);
						
			json.put("LoadedFromMemory", loadedFromMemory);
			// Only a file-based game stores its modification time, which loadPreferences compares
			// to decide whether to reload the trial.
			if (!loadedFromMemory)
			{	
				final Path path = Paths.get(savedLudName());
				try
				{
					json.put("SavedLudLastModifiedTime", Files.getLastModifiedTime(path).toString());
				}
				catch (final IOException e)
				{
					System.err.println("Cannot get the last modified time - " + e);
				}
			}
			
			
			json.put("VersionNumber", currentVersion);
			json.put("ShowBoard", Settings.showBoard);
			json.put("ShowPieces", Settings.showPieces);
			json.put("ShowGraph", Settings.showGraph);
			json.put("ShowAxes", Settings.showAxes);
			json.put("ShowCellIndices", Settings.showCellIndices);
			json.put("ShowEdgeIndices", Settings.showEdgeIndices);
			json.put("ShowFaceIndices", Settings.showFaceIndices);
			json.put("ShowCoordinates", Settings.showCoordinates);
			json.put("MoveCoord", SettingsGeneral.isMoveCoord());
			json.put("HideAiMoves", Settings.hideAiMoves);
			json.put("ShowAnimation", Settings.showAnimation);
			json.put("CursorTooltip", Settings.cursorTooltip);
			json.put("SwapRule", Settings.swapRule);
			json.put("NoRepetition", Settings.noRepetition);
			
			for (int i=0;i<Settings.trackNames.size();i++)
			{
				json.put(Settings.trackNames.get(i), Settings.trackShown.get(i));
			}
			json.put("pieceStyleExtension", SettingsGeneral.getPieceStyleExtension());
			
			json.put("ShowPossibleMoves", Settings.showPossibleMoves);
			json.put("ShowLastMove", Settings.showLastMove);
			json.put("ShowAIDistribution", Settings.showAIDistribution);
			
			for (int p = 0; p < recentGames.length; p++)
				json.put("RecentGames_" + p, recentGames[p]);
			
			json.put("FrameWidth", frame.getWidth());
			json.put("FrameHeight", frame.getHeight());
			json.put("FrameLocX", frame.getLocation().x);	
			json.put("FrameLocY", frame.getLocation().y);	
			json.put("FrameMaximizedBoth",(frame.getExtendedState() == Frame.MAXIMIZED_BOTH));			
			
			// The login name is only stored when the user asked to remember details.
			if (SettingsNetwork.isRememberDetails())
			{
				json.put("LoginUsername", SettingsNetwork.getLoginUsername());			
				json.put("RememberDetails", SettingsNetwork.isRememberDetails());
			}

			json.put("SendGameDB", SettingsNetwork.isSendGamesToDatabase());
			
			for (int p = 0; p < SettingsColour.getCustomPlayerColours().length; p++)
			{
				json.put("PlayerColour_" + p, SettingsColour.getCustomPlayerColours()[p].getRGB());
			}
			for (int p = 0; p < MainView.playerNames.length; p++)
			{
				json.put("Names_" + p, MainView.playerNames[p]);
			}
			for (int p = 0; p < aiSelected.length; p++)
			{
				json.put("AI_" + p, aiSelected[p]);
			}			
			for (int p = 0; p < Settings.aiSearchTime.length; p++)
			{
				json.put("SearchTime_" + p, Settings.aiSearchTime[p]);
			}
			
			json.put("PuzzleValueSelection", SettingsGeneral.getPuzzleDialogOption());
			json.put("IllegalMoves", SettingsGeneral.isIllegalMovesValid());
			json.put("CandidateMoves", SettingsGeneral.isShowCandidateValues());

			// Each saved colour preference is written under SPC or SBC plus its game name, with
			// null board colours stored as -1.
			for (SettingsColour.PlayerColourPreference g: SettingsColour.getSavedPlayerColourPreferences()) 
			{
				//use the same name as above so can re open what people have chosen
				final Color[] playerColours = SettingsColour.getGamePreferencePlayerColors(g.gameName());
				final ArrayList<Integer> listPlayer = new ArrayList<Integer>();
				for (Color c : playerColours)
				{
					listPlayer.add(c.getRGB());
				}
				json.put("SPC" + g.gameName(), listPlayer);
			}	
			for (SettingsColour.BoardColourPreference g: SettingsColour.getSavedBoardColourPreferences()) 
			{
				//use the same name as above so can re open what people have chosen
				final Color[] BoardColour = SettingsColour.getGamePreferenceBoardColors(g.gameName());
				final ArrayList<Integer> listPlayer = new ArrayList<Integer>();
				for (Color c : BoardColour)
				{
					if (c == null)
						listPlayer.add(-1);
					else
						listPlayer.add(c.getRGB());
				}
				json.put("SBC" + g.gameName(), listPlayer);
			}	
			
   			final FileWriter fw = new FileWriter(file);
   			bw = new BufferedWriter(fw);
   			// Written with an indent of 4; the writer is closed in the finally block, which
   			// flushes the text to the file.
   			bw.write(json.toString(4));
   			
        }catch (final Exception e) {
        	System.out.println("PROBLEM SAVING PREFERENCES");
        }
        
        // Logout is tried only if a quick HEAD request to the logout address answers 200; the
        // response body is then read fully and discarded.
        try 
        {
   			//log out of site
			final String logoutURL = SettingsNetwork.siteAddress() + "/app/appLogout.php?uid=" + SettingsNetwork.getLoginId();
			
			if (pingServer(logoutURL))
			{
	          final URL phpLudii = new URL(logoutURL);
	          
	          final URLConnection connection = phpLudii.openConnection();
	          try (final BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream())))
	          {
	        	  while (in.readLine() != null) 
	        	  {
	        	  }
	          }
			}
		} 
        catch (final Exception e2)
        {
        	System.out.println("Could not connect to server");
		}
        finally{
           try{
               if(bw!=null)
                  bw.close();
           }catch(final Exception ex){
               System.out.println("Error in closing the BufferedWriter"+ex);
            }
        }
	}
	
	//-------------------------------------------------------------------------
	
	public static boolean pingServer(String URLName)
	{
	    // Sends a HEAD request with 100 ms connect and read timeouts and returns true only for
	    // status 200. setFollowRedirects(false) is a static setting, so it also applies to later
	    // HttpURLConnection objects in the process. Any exception counts as unreachable.
	    try
	    {
	    	HttpURLConnection.setFollowRedirects(false);
	    	HttpURLConnection con =  (HttpURLConnection) new URL(URLName).openConnection();
	    	con.setConnectTimeout(100);
	    	con.setReadTimeout(100);
	    	con.setRequestMethod("HEAD");
	    	if (con.getResponseCode() == 200)
	    		return true;
	    	else
	    		return false;
	    } 
	    catch (Exception e)
	    {
	    	return false;
	    }
	}
	//-------------------------------------------------------------------------
	
	/**
	 * Creates the main application frame, and launches the application.
	 * @throws SQLException 
	 */
	void createFrame() throws SQLException
	{
		// Order matters: preferences load first so the first compile sees their game name, options
		// and flags; the game is compiled before the view exists; AI selections and file choosers
		// come before the RNG snapshot and game start; the saved trial is queued last.
		try
		{
			loadPreferences();
			
		    frame = new JFrameList(AppName, this);
		    frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

		    try    
		    {
		    	final URL resource = getClass().getResource("/ludii-logo-100x100.png");
		    	final BufferedImage image = ImageIO.read(resource);
			    frame.setIconImage(image);
		    } 
		    catch (final IOException e) 
		    {
		      e.printStackTrace();
		    }
		    
		    // Game graphics are created at the smaller of width and height minus 40: for 1200 by
		    // 600 that is 560.
		    final int dim = Math.min(Settings.defaultWidth, Settings.defaultHeight - 40);

		    // A game last opened from a file is reloaded from that path; if that throws, the name
		    // is cleared so the bundled fallback below runs.
		    if (savedLudName() != null && !loadedFromMemory)
		    {
		    	try
		    	{
			    	ref = new Referee(this);			
			    	loadGameFromFile(savedLudName());			    	
			    	ref.getContext().game().create(dim);
		    	}
		    	catch (final Exception e)
		    	{
		    		setSavedLudName(null);
		    	}
		    }
			// Bundled path: the saved resource name if the last game was bundled, otherwise the
			// default game; on failure the default is retried with fresh options, and as a last
			// resort the game chooser opens.
			if (savedLudName() == null || ref == null)
	        {			
				ref = new Referee(this);			
				// Load default game upon startup
				String GameName = "/lud/board/capture/other/Surakarta.lud";
				if (loadedFromMemory)
				{
					GameName = savedLudName();
				}
		        
				try
				{
					loadGameFromMemory(GameName);
				}
				catch (final Exception exception)
				{
					try
					{
						this.gameOptionsFromPrefs = new GameOptions();
						loadGameFromMemory("/lud/board/capture/other/Surakarta.lud");
					}catch (final Exception compilerStop)
					{	
						loadGameFromMemory(); //fall back to letting the user choose a game
					}
				}
		        ref.context.game().create(dim);
	        }
			
			// The view exists only from here on; compiles before this point skipped view work
			// because view was null.
			view = new MainView(this);
			frame.setContentPane(view);
				
			// Add main menu.
			frame.setJMenuBar(new MainMenu(this, this, ref, this));

			frame.setSize(Settings.defaultWidth, Settings.defaultHeight);
			//set location to where the app was last quit, if known
			try
			{
			    // A saved coordinate of -1 is treated as no saved position, so the window is
			    // centred.
			    if(Settings.defaultX == -1 || Settings.defaultY == -1)
			    	frame.setLocationRelativeTo(null);
    			else
    				frame.setLocation(Settings.defaultX, Settings.defaultY);
			
			    if(Settings.frameMaximised)
			    {
			    	frame.setExtendedState(frame.getExtendedState()|Frame.MAXIMIZED_BOTH);
			    }
			}
			catch(final Exception e)
			{
				frame.setLocationRelativeTo(null);
			}
			
			frame.setVisible(true);
			frame.setMinimumSize(new Dimension(1200,600));
			
			final int windowSize = Math.min(view.getWidth(), view.getHeight());
			view.setResolution(windowSize);
			
			// aiPlayers is padded to nine entries, indices 0 to 8, before saved AI choices are
			// applied by seat.
			while (aiPlayers.size() <= 8) 
			{
				aiPlayers.add(null);//ensures we don't get out of bounds exception
			}

			// Saved selections are applied for seats 1 up to players().size() - 1.
			for (int i = 1; i < ref.getContext().players().size(); i++)
			{
				if (this.aiSelected[i] != null)
					updateSelectedAI(this.aiSelected[i], i);
			}
			
			createFileChoosers();
			// The start RNG state is captured right before start, so restarts and the saved-trial
			// replay reproduce it.
			updateCurrentGameRngInternalState();
			
			ref.context.game().start(ref.getContext());
			
			loadStartTrial();
			
			// Records the screen device the frame opened on.
			currentGraphicsDevice = frame.getGraphicsConfiguration().getDevice();
		    
			EventQueue.invokeLater(new Runnable() 
		    {
		        public void run() 
		        {
		            view.clearText(3);
		            view.addText(3, compiler.Compiler.getCompiler().fullDescription());
		        }
		    });
		    
		    // On JVM shutdown the trial and preferences are saved, but only if the last game load
		    // succeeded.
		    Runtime.getRuntime().addShutdownHook(new Thread()
			{
				@Override
		        public void run()
		        {
					if(loadSuccessful)
						appClosedTasks();
		        }
		    });
		}
		catch (final Exception e) // catch any exception at startup and load surakarta instead
		{
			// On any startup failure the default bundled game is loaded with fresh options and the
			// error message shown in tab 0 once the event queue runs.
			this.gameOptionsFromPrefs = new GameOptions();
			loadGameFromMemory("/lud/board/capture/other/Surakarta.lud");
			EventQueue.invokeLater(new Runnable() {
				public void run() {
	
					view.addText(0, e.getMessage());
				}
			});		
		}
	}

	//-------------------------------------------------------------------------
	
	/**
	 * Sets the selected AI to the given one for all the selected players.
	 */
	public void updateSelectedAI(JSONObject inJSON, final int... playerNums)
	{
		// Expects JSON of the form {"AI": {"algorithm": name, ...}} and applies it to each given
		// seat. Human empties the seat; From JSON replaces the object with a file named in the
		// JSON or chosen in a dialog; From JAR without both JAR File and Class Name asks for a JAR
		// and a class and builds the full object. Any other name goes straight to
		// AIFactory.fromJson.
		JSONObject json = inJSON;
		final JSONObject aiObj = json.getJSONObject("AI");
		final String algName = aiObj.getString("algorithm");
		
		// Changing any seat marks the game as not sendable to the database.
		canSendToDatabase = false;
		
		if (algName.equals("Human"))
		{
			for (final int playerNum : playerNums)
			{
				aiPlayers.set(playerNum, null);
				// Human seats store the given JSON so preferences keep the choice; the seat's
				// display name is left unchanged.
				aiSelected[playerNum] = inJSON;
			}
			
			return;
		}
		else if (algName.equals("From JSON"))
		{
			File jsonFile = null;
			
			if (aiObj.has("JSON File"))
			{
				jsonFile = new File(aiObj.getString("JSON File"));
			}
			else
			{
				jsonFileChooser.setDialogTitle("Select JSON AI configuration.");
				final int jsonReturnVal = jsonFileChooser.showOpenDialog(frame);
				
				if (jsonReturnVal == JFileChooser.APPROVE_OPTION)
					jsonFile = jsonFileChooser.getSelectedFile();
			}
			
			// Cancelling the dialog or having no file leaves every seat unchanged.
			if (jsonFile == null)
			{
				System.err.println("No valid JSON AI configuration selected.");
				return;
			}
			
			try (final InputStream inputStream = new FileInputStream(jsonFile))
			{
				// An IOException here is only printed, and the original From JSON object is then
				// passed to the factory.
				json = new JSONObject(new JSONTokener(inputStream));
				
				// Can just pass this json to the AI factory and let it figure out correct AI
			}
			catch (final IOException e)
			{
				e.printStackTrace();
			}			
		}
		else if (algName.equals("From JAR"))
		{
			if (!aiObj.has("JAR File") || !aiObj.has("Class Name"))
			{
				jarFileChooser.setDialogTitle("Select JAR file containing AI.");
				final int jarReturnVal = jarFileChooser.showOpenDialog(frame);
				
				File jarFile = null;
				if (jarReturnVal == JFileChooser.APPROVE_OPTION)
					jarFile =  jarFileChooser.getSelectedFile();
				
				if (jarFile == null || !jarFile.exists())
				{
					System.err.println("Could not find JAR file.");
					return;
				}
				
				// A missing JAR, a JAR without AI classes or a cancelled class choice returns
				// without changing any seat.
				final List<Class<?>> classes = AIFactory.loadThirdPartyAIClasses(jarFile);
				if (classes.size() <= 0)
				{
					System.err.println("Could not find any AI classes.");
					return;
				}
				
				// Ask which class to load
				final URL logoURL = getClass().getResource("/ludii-logo-64x64.png");
				final ImageIcon icon = new ImageIcon(logoURL);
				
				final String[] choices = new String[classes.size()];
				for (int i = 0; i < choices.length; ++i)
					choices[i] = classes.get(i).getName();
				
				final String choice = (String) JOptionPane.showInputDialog(
						             frame, 
						             "AI Classes",
						             "Choose an AI class to load",
						             JOptionPane.QUESTION_MESSAGE,
						             icon,
						             choices,
						             choices[0]);
				
				if (choice == null)
				{
					System.err.println("No AI class selected.");
					return;
				}
				
				// The rebuilt object records the absolute JAR path and class name, so a stored
				// preference can be applied again without dialogs.
				json = new JSONObject()
						.put("AI", new JSONObject()
								.put("algorithm", "From JAR")
								.put("JAR File", jarFile.getAbsolutePath())
								.put("Class Name", choice));
			}
		}
		
		for (final int playerNum : playerNums)
		{
			// Each seat gets its own AI from the factory, and its display name becomes the AI's
			// friendly name plus the seat number, so seat 2 shows "<name> 2".
			aiPlayers.set(playerNum, AIFactory.fromJson(json));
			aiSelected[playerNum] = json;
			MainView.playerNames[playerNum] = aiPlayers.get(playerNum).friendlyName + " " + playerNum;
		}
		
		calculateAgentPaused();
		view.repaint();
		frame.revalidate();
	}
	
	//-------------------------------------------------------------------------
	
	/**
	 * To create the file choosers.
	 */
	void createFileChoosers()
	{
		// AI-related choosers start in a matching resource folder when it exists; the trial-save,
		// trial-load and tournament choosers open at the default directory, sized to the default
		// window.
		featureSetFileChooser = createFileChooser("/FeatureSets/", ".fs", "Feature Set files (.fs)");
		policyWeightsFileChooser = createFileChooser("/FeatureSets/", ".txt", "Text files (.txt)");
		jsonFileChooser = createFileChooser("/Algorithms/", ".json", "JSON files (.json)");
		jarFileChooser = createFileChooser("", ".jar", "JAR files (.jar)");
		
		saveGameFileChooser = new JFileChooser();
		saveGameFileChooser.setPreferredSize(new Dimension(Settings.defaultWidth, Settings.defaultHeight));
		loadTrialFileChooser = new JFileChooser();
		loadTrialFileChooser.setPreferredSize(new Dimension(Settings.defaultWidth, Settings.defaultHeight));
		loadTournamentFileChooser = new JFileChooser();
		loadTournamentFileChooser.setPreferredSize(new Dimension(Settings.defaultWidth, Settings.defaultHeight));
	}
	
	//-------------------------------------------------------------------------
	
	/**
	 * @return A file chooser for the given extension type
	 */
	private JFileChooser createFileChooser(final String defaultDir, final String extension, final String description)
	{
		final JFileChooser fileChooser;
		// The resource URL's file part is used as the start directory only if it exists on disk;
		// otherwise the chooser opens at its default location.
		final URL url = this.getClass().getResource(defaultDir);
		if (url != null)
		{
			final String dir = url.getFile();
			if (new File(dir).exists())
				fileChooser = new JFileChooser(dir); // Default directory to show
			else
				fileChooser = new JFileChooser("");
		}
		else
		{
			fileChooser = new JFileChooser("");
		}
		
		final FileFilter filter = new FileFilter()
		{
			@Override
			public boolean accept(final File f)
			{
				// Directories and names ending with the extension are listed; the comparison is
				// case-sensitive, so .JSON is hidden when the extension is .json.
				return (f.isDirectory() || f.getName().endsWith(extension));
			}
			
			@Override
			public String getDescription()
			{
				return description;
			}
		};
		
		fileChooser.setFileFilter(filter);
		
		// Set the dimensions of the file chooser
		fileChooser.setPreferredSize(new Dimension(Settings.defaultWidth, Settings.defaultHeight));
		
		// Switches to the details view when the look and feel provides that action.
		@SuppressWarnings("unchecked")
		final
		Action details = fileChooser.getActionMap().get("viewTypeDetails");
		
		if (details != null)
			details.actionPerformed(null);
		
		return fileChooser;
	}
	
	//-------------------------------------------------------------------------
	// Main method.
	
	/** 
	 * Main method.
	 */
	public static void main(final String[] args)
    {
		// With no arguments the GUI is built on the Swing event thread; any arguments go to the
		// command-line runner instead.
		if (args.length == 0)
		{
		    SwingUtilities.invokeLater
		    (
		        new Runnable()
		        {
		            @Override
		            public void run()
		            {
		            	final PlayerApp app = new PlayerApp();
		            	try {
							app.createFrame();
						} catch (SQLException e) {
							e.printStackTrace();
						}
		            }
		        }
		    );
		}
		else
		{
			PlayerCLI.runCommand(args);
		}
    }
	
	//-------------------------------------------------------------------------

	public String savedLudName()
	{
		return savedLudName;
	}
	
	//-------------------------------------------------------------------------

	public void setSavedLudName(final String savedLudName)
	{
		this.savedLudName = savedLudName;
	}	
}

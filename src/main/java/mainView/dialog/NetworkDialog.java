/*
 * Builds the Network dialog with two tabs: one for site login and online games, one for hosting or
 * joining a game on the local network. Every action button runs its call on the event thread and
 * shows the returned text, or the failure, on its tab's status line and in the Status tab. The two
 * status labels are static and shared by every instance of the dialog.
 */
package mainView.dialog;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;
import java.util.concurrent.Callable;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

import main.SettingsNetwork;
import network.DatabaseFunctions;
import network.LudiiServerSocket;
import player.PlayerApp;

/**
 * Network dialog: tab 0 Online (site login, online games), tab 1 Local (host or join a game on this network).
 */
public class NetworkDialog
{
	/**
	 * One label per tab; a Swing component has only one parent, so opening the dialog again moves
	 * these labels into the new dialog.
	 */
	private static final JLabel[] statusLines = { new JLabel(" "), new JLabel(" ") };

	/** Shows the dialog on the given tab. */
	public static void createAndShowGUI(final PlayerApp app, final int tab)
	{
		final JTextField name = new JTextField(SettingsNetwork.getLoginUsername(), 12);
		final JPasswordField password = new JPasswordField(12);
		final JCheckBox remember = new JCheckBox("Remember details", SettingsNetwork.isRememberDetails());
		remember.addActionListener(e -> SettingsNetwork.setRememberDetails(remember.isSelected()));
		final JCheckBox send = new JCheckBox("Send games to database", SettingsNetwork.isSendGamesToDatabase());
		send.addActionListener(e -> SettingsNetwork.setSendGamesToDatabase(send.isSelected()));
		final JTextField id = new JTextField(6);
		final JTextField port = new JTextField("7000", 6);
		final JTextField host = new JTextField("localhost", 12);
		final JTabbedPane tabs = new JTabbedPane();
		// The grid has two columns, so items pair up row by row; the empty label fills the cell
		// next to Create Game, which puts "Game id" and its field on a row of their own.
		tabs.add("Online", panel(0, new JLabel("Name"), name, new JLabel("Password"), password, remember, send,
				button(app, 0, "Log In", () -> DatabaseFunctions.login(name.getText().trim(), new String(password.getPassword()))),
				button(app, 0, "Log Out", DatabaseFunctions::logout),
				button(app, 0, "Create Game", () -> DatabaseFunctions.createGame(app)), new JLabel(),
				new JLabel("Game id"), id,
				button(app, 0, "Join Game", () -> DatabaseFunctions.joinGame(app, Integer.parseInt(id.getText().trim())))));
		// The Join button reads both the Host and the Port fields; Host reads only the port.
		tabs.add("Local", panel(1, new JLabel("Port"), port, new JLabel("Host"), host,
				button(app, 1, "Host", () -> LudiiServerSocket.host(app, Integer.parseInt(port.getText().trim()))),
				button(app, 1, "Join", () -> LudiiServerSocket.join(app, host.getText().trim(), Integer.parseInt(port.getText().trim()))),
				button(app, 1, "Leave", LudiiServerSocket::leave)));
		tabs.setSelectedIndex(tab);
		final JDialog dialog = new JDialog(app.frame(), "Network");
		dialog.add(tabs);
		dialog.pack();
		dialog.setLocationRelativeTo(app.frame());
		dialog.setVisible(true);
	}

	private static JPanel panel(final int tab, final Component... components)
	{
		// Zero rows with two columns lets the grid grow as many rows as it needs.
		final JPanel grid = new JPanel(new GridLayout(0, 2));
		for (final Component c : components)
			grid.add(c);
		final JPanel panel = new JPanel(new BorderLayout());
		panel.add(grid);
		panel.add(statusLines[tab], BorderLayout.SOUTH);
		return panel;
	}

	/**
	 * The action runs on the event thread, so a slow network call blocks the interface until it
	 * returns.
	 */
	private static JButton button(final PlayerApp app, final int tab, final String label, final Callable<String> action)
	{
		final JButton b = new JButton(label);
		b.addActionListener(e ->
		{
			try
			{
				status(app, tab, action.call());
			}
			catch (final Exception ex)
			{
				// Any exception, including a bad number in a text field, is caught and shown as
				// "Failed: " followed by the exception text.
				status(app, tab, "Failed: " + ex);
			}
		});
		return b;
	}

	/** Shows a network message on the tab's status line and in the Status tab (EDT only). */
	public static void status(final PlayerApp app, final int tab, final String text)
	{
		statusLines[tab].setText(text);
		app.view().addText(0, text + "\n");
	}
}

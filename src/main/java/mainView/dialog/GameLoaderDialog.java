/*
 * Shows a modal OK/Cancel dialog with a scrollable list and returns the selected entry.
 */
package mainView.dialog;

import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;

/**
 * Modal list of choices.
 */
public class GameLoaderDialog
{
	/**
	 * @param initial The choice selected at first.
	 * @param unused Ignored.
	 * @return The chosen item, or null when cancelled.
	 */
	public static String showDialog(final JFrame frame, final String[] choices, final String initial, final boolean unused)
	{
		final JList<String> list = new JList<String>(choices);
		// The list scrolls to the initial entry; if that entry is not in choices, nothing starts
		// selected.
		list.setSelectedValue(initial, true);
		final int answer = JOptionPane.showConfirmDialog(frame, new JScrollPane(list), "Choose", JOptionPane.OK_CANCEL_OPTION,
				JOptionPane.PLAIN_MESSAGE);
		// Pressing OK with nothing selected also returns null, just like Cancel.
		return answer == JOptionPane.OK_OPTION ? list.getSelectedValue() : null;
	}
}

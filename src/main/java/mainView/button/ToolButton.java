/*
 * Button whose click and whose press() method both run the same Runnable, so code can trigger a
 * tool exactly as a click would.
 */
package mainView.button;

import javax.swing.JButton;

/**
 * A tool bar button that runs its action when pressed or clicked.
 */
public class ToolButton extends JButton
{
	private static final long serialVersionUID = 1L;

	private final Runnable action;

	/** Creates a button labelled name that runs action. */
	public ToolButton(final String name, final Runnable action)
	{
		super(name);
		this.action = action;
		addActionListener(e -> press());
	}

	/** Runs the button's action. */
	public void press()
	{
		action.run();
	}
}

/*
 * Drives the Swing player from a test thread: app calls go through edt, which runs them on the
 * event dispatch thread and returns their result, and idle and waitFor hold the test until queued
 * work has run or a condition holds. menu, menuLater and click fire the events a user would, and
 * start and restart build the app as main does, so what one app saves the next reads.
 */
package player;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import mainView.panel.ViewPanel;

/**
 * Starts the player as main() does and drives it as a user would, for tests.
 */
public final class AppHarness
{
	/**
	 * Starts the player with no preferences or start trial in the working folder.
	 */
	public static PlayerApp start()
	{
		// Removing saved preferences and start trial makes each start begin from defaults.
		new File("ludii_preferences.json").delete();
		new File("ludii.trl").delete();
		return restart();
	}

	/**
	 * Starts the player (again) with what the working folder holds.
	 */
	public static PlayerApp restart()
	{
		// frame is static, so the previous window is disposed before a new app is made.
		if (PlayerApp.frame != null)
			edt(() -> PlayerApp.frame.dispose());
		final PlayerApp app = edt(() ->
		{
			final PlayerApp a = new PlayerApp();
			a.createFrame();
			return a;
		});
		idle();
		return app;
	}

	public static void edt(final Runnable runnable)
	{
		edt(() ->
		{
			runnable.run();
			return null;
		});
	}

	public static <T> T edt(final Callable<T> callable)
	{
		final AtomicReference<T> result = new AtomicReference<T>();
		try
		{
			// invokeAndWait throws an Error when called on the dispatch thread, so such calls run
			// directly.
			if (EventQueue.isDispatchThread())
				return callable.call();
			SwingUtilities.invokeAndWait(() ->
			{
				try
				{
					result.set(callable.call());
				}
				catch (final Exception e)
				{
					// Checked exceptions are wrapped to leave the Runnable; invokeAndWait reports
					// them inside an InvocationTargetException, wrapped once more below.
					throw new RuntimeException(e);
				}
			});
		}
		catch (final Exception e)
		{
			throw new RuntimeException(e);
		}
		return result.get();
	}

	/**
	 * Waits until the event queue has been empty for a moment.
	 */
	public static void idle()
	{
		for (int quiet = 0; quiet < 3;)
		{
			edt(() -> { /* flush */ });
			// Needs three empty checks in a row, 20 ms apart, so it waits at least about 60 ms and
			// restarts the count whenever an event is pending.
			quiet = Toolkit.getDefaultToolkit().getSystemEventQueue().peekEvent() == null ? quiet + 1 : 0;
			sleep(20);
		}
	}

	/**
	 * Waits up to the given time for the condition, checked on the EDT.
	 */
	public static boolean waitFor(final BooleanSupplier condition, final long millis)
	{
		final long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end)
		{
			// Polls every 50 ms, so a 5000 ms wait makes about 100 checks.
			if (edt(() -> Boolean.valueOf(condition.getAsBoolean())).booleanValue())
				return true;
			sleep(50);
		}
		return false;
	}

	public static void sleep(final long millis)
	{
		try
		{
			Thread.sleep(millis);
		}
		catch (final InterruptedException e)
		{
			// Restores the interrupt flag that catching cleared.
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * @return The menu item with this label in the menu bar.
	 */
	public static JMenuItem item(final String label)
	{
		final JMenuItem item = edt(() -> find(PlayerApp.frame.getJMenuBar(), label));
		if (item == null)
			throw new AssertionError("No menu item " + label);
		return item;
	}

	private static JMenuItem find(final Container container, final String label)
	{
		// A JMenu keeps its items in its popup, reached through getMenuComponents; menus
		// themselves never match, so the first leaf item with the label in depth-first order is
		// returned.
		final Component[] children = container instanceof javax.swing.JMenu ? ((javax.swing.JMenu) container).getMenuComponents() : container.getComponents();
		for (final Component child : children)
		{
			if (child instanceof JMenuItem && label.equals(((JMenuItem) child).getText()) && !(child instanceof javax.swing.JMenu))
				return (JMenuItem) child;
			if (child instanceof Container)
			{
				final JMenuItem found = find((Container) child, label);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	/**
	 * Chooses the menu item as a click would, and waits for it.
	 */
	public static void menu(final PlayerApp app, final String label)
	{
		final JMenuItem item = item(label);
		edt(() -> item.doClick(0));
		idle();
	}

	/**
	 * Chooses the menu item without waiting, for items that open modal dialogs.
	 */
	public static void menuLater(final PlayerApp app, final String label)
	{
		final JMenuItem item = item(label);
		// doClick on an item opening a modal dialog blocks until it closes, so the click is queued
		// and the caller finds the dialog afterwards; app is not used.
		SwingUtilities.invokeLater(() -> item.doClick(0));
	}

	/**
	 * Clicks the centre of a board site.
	 */
	public static void click(final PlayerApp app, final int site)
	{
		edt(() ->
		{
			final ViewPanel panel = app.view().getGameView();
			final Rectangle r = panel.placement();
			final int cols = app.ref().getContext().board().cols();
			final int rows = app.ref().getContext().board().rows();
			// Sites run row by row from the top-left: on a 3x3 board in a 300-wide placement at x
			// 0, site 5 is column 2, so x = 2.5 * 300 / 3 = 250.
			final int x = r.x + (int) ((site % cols + 0.5) * r.width / cols);
			final int y = r.y + (int) ((site / cols + 0.5) * r.height / rows);
			// Press, release and click are sent in the order a real click produces them.
			for (final int id : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED })
				panel.dispatchEvent(new MouseEvent(panel, id, System.currentTimeMillis(), 0, x, y, 1, false, MouseEvent.BUTTON1));
		});
		idle();
	}
}

/*
 * Finds Swing components by their text across all windows, and picks free ports, for the network
 * tests.
 */
package network;

import java.awt.*;
import java.net.ServerSocket;
import java.util.*;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.text.JTextComponent;

/** Dialog parts by text, and free ports, for the network tests. */
class Net
{
	static <T> T find(final Class<T> type, final String text)
	{
		// Children are appended while the index runs, so the list grows until every descendant has
		// been visited.
		final List<Component> l = new ArrayList<>(List.of(Window.getWindows()));
		for (int i = 0; i < l.size(); i++)
			if (l.get(i) instanceof Container)
				l.addAll(List.of(((Container) l.get(i)).getComponents()));
		// type is tested first, so only matching text components or buttons are cast; no match
		// makes get() throw NoSuchElementException.
		return type.cast(l.stream().filter(c -> type.isInstance(c) && text.equals(c instanceof JTextComponent
				? ((JTextComponent) c).getText() : ((AbstractButton) c).getText())).findFirst().get());
	}

	static int port() throws Exception
	{
		// Port 0 lets the system choose; the socket closes before return so the caller can bind
		// that port.
		try (ServerSocket s = new ServerSocket(0))
		{
			return s.getLocalPort();
		}
	}
}

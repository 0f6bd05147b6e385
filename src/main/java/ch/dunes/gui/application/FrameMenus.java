package ch.dunes.gui.application;

import java.awt.Component;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JMenu;

/**
 * Contains the menu built-in in a frame.
 */
//this class lists the static components of the frame.

public class FrameMenus extends JComponent
{
	/**
	 * Holds the static components of the menu.
	 */
	private Vector staticComponenets = new Vector();

	/**
	 * Add the specified component to the list of static components of the menu.
	 */
	public Component add(Component comp)
	{
		// Components are also recorded here so installInMenu can copy them into a menu later.
		staticComponenets.add(comp);
		
		return super.add(comp);
	}

	// Installs the static components in the given menu.
	public synchronized void installInMenu(JMenu menu)
	{
		// The menu is rebuilt from scratch, so items added to it any other way are lost.
		menu.removeAll();

		Component []cmps = null;
		
		// Copies under the vector's lock and then fills the menu outside it, so additions made
		// meanwhile do not disturb the loop.
		synchronized(staticComponenets)
		{
			cmps = new Component[staticComponenets.size()];
			staticComponenets.toArray(cmps);
		}
		if(cmps.length > 0) { 
			for(int i=0; i<cmps.length; i++) {
				Component item = cmps[i];
				menu.add(item);
			}
		
			menu.setEnabled(true);
		} else {
			// disable if there is nothing else to show
			menu.setEnabled(false);
		}
	}
}

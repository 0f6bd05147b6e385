package ch.dunes.gui.application;

import javax.swing.Action;
import javax.swing.JMenu;

/**
 * Special menu class used for selection.
 */
public class SelectionMenu extends JMenu {

	/**
	 * Construct a default menu.
	 */
	public SelectionMenu() {
		// Each constructor just forwards to the matching JMenu constructor; the subclass exists as
		// a distinct menu type.
		super();
	}
	
	/**
	 * Creates a JMenu with the specified string as its title.
	 *
	 * @param s the string for the menu to display
	 */
	public SelectionMenu(String s) {
		super(s);
	}

	/** 
	 * Creates a new menu whose properties are taken from the Action 
	 * supplied.
	 *
	 * @param a an Action
	 */
	public SelectionMenu(Action a) {
		super(a);
	}


	/**
	 * Creates a new Menu with the supplied string as its name
	 * and specifies whether the menu can be torn off.
	 */
	public SelectionMenu(String s, boolean b) {
		super(s,b);
	}
}

package ch.dunes.vso.chooser;

import java.awt.Window;
import java.util.Collection;

/**
 * Abstraction for any chooser that returns a collection of selected items.
 */
public interface Chooser {

	/**
	 * Display the chooser and return the selection
	 * @param c parent window
	 * @return the selection
	 */
	Collection show(Window c);
}

package ch.dunes.gui.viewer;

import javax.swing.JMenuItem;

/**
 * Define an interface to setup an history item renderer for the viewer
 */
public interface ViewerPaneHistoryRenderer {
	/**
	 * Called to customise a history menu entry for a given selection.
	 */
	public void setupHistoryMenuItem(JMenuItem item, ViewerSelection selection);
}

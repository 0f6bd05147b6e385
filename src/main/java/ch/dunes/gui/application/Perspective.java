package ch.dunes.gui.application;

import ch.dunes.gui.viewer.ViewerView;

import java.util.List;

/**
 * Interface for the Viewer perspective. A perspective is the structure of a frame with the 
 * different views and an overview of the frame content.
 */

public interface Perspective {

	/**
	 * Gets all views of the perspective.
	 *
	 * @return list of all view
	 */	
	public List<ViewerView>	views();

	/**
	 * Gets the current displayed view.
	 *
	 * @return the current displayed view
	 */
	public ViewerView		getSelectedView();

	/**
	 * Gets the name of the perspective.
	 *
	 * @return the name of the perspective
	 */
	public String	getName();
	
	/**
	 * Tests if the perspective has the view with the given identifier.
	 *
	 * @param viewIdentifier the identifier of the view
	 * @return true if the perspective has the demanded view
	 */
	public boolean	hasView(String viewIdentifier);
	
	/**
	 * Select the view with the given view identifier.
	 *
	 * @param viewIdentifier the identifier of the view
	 */
	public void selectView(String viewIdentifier);
	
}

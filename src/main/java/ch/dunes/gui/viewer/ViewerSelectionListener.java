/*
 * Callbacks from a viewer pane: a whole new selection, or only the inspector's object.
 */
package ch.dunes.gui.viewer;

import java.util.EventListener;

public interface ViewerSelectionListener extends EventListener {
	public void selectionChanged(ViewerPane viewerPane, ViewerSelection selection);
	public void inspectorSelectionChanged(ViewerPane viewerPane, Object selection);
}

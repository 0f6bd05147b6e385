/*
 * Callback sent when a pane's shown view changes from oldView to newView.
 */
package ch.dunes.gui.viewer;

import java.util.EventListener;

public interface ViewerViewChangedListener extends EventListener {
    public void viewerViewChanged(ViewerPane viewerPane, ViewerView oldView, ViewerView newView);
}

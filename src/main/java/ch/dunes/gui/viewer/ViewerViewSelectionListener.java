/*
 * Callbacks a ViewerView sends to its registered listeners when its selection changes or an object
 * is double-clicked.
 */
package ch.dunes.gui.viewer;

import java.util.EventListener;

public interface ViewerViewSelectionListener extends EventListener {

    public void viewerViewDidSelectObject(ViewerView viewerView, Object oldObject, Object object);
    
    public void viewerViewDidDoubleClickObject(ViewerView viewerView, Object object);
    
}

/*
 * Listener told of a viewer pane together with its changed viewer controller.
 */
package ch.dunes.gui.viewer;

import java.util.EventListener;

public interface ViewerControllerChangedListener extends EventListener
{
  void viewerControllerChanged(ViewerPane pane, ViewerController controller);
}

/*
 * Veto hook that ViewerView.shouldDisplayObject consults; returning false hides the object.
 */
package ch.dunes.gui.viewer;

public interface ViewerViewDisplayFilter {
  public boolean shouldDisplayObject(ViewerView viewerView, Object object);
}

/*
 * Decides for a chooser whether an element may be picked; the chooser enables Select only when
 * this returns true.
 */
package ch.dunes.gui.viewer.chooser;

public interface ViewerViewChooserAdaptor {

  public boolean isSelectable(ViewerViewChooser chooser, Object element);

}

/*
 * Callback for list panels, reporting selection changes and completed selections through a
 * ListPanelEvent.
 */
package ch.dunes.vso.list;

public interface ListPanelListener {
  public void listPanelSelectionChanged(ListPanelEvent e);
  public void listPanelDidSelect(ListPanelEvent e);
}

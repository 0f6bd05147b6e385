package ch.dunes.gui.chooser;

/**
 * Receives selection events from an ElementChooserView.
 */
public interface ElementChooserDelegate {

    /**
     * Called when the user confirms a selection by double-click or Enter, and only while some
     * element is selected.
     */
    public void didSelectElement(ElementChooserView view);

    /**
     * Called on every selection change, including changes caused by refiltering, with no selection
     * as well.
     */
    public void selectedElementChanged(ElementChooserView view);
    
}

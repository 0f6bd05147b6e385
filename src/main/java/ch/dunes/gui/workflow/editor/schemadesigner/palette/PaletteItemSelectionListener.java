package ch.dunes.gui.workflow.editor.schemadesigner.palette;

/**
 * Palette Item Selection Listener.
 */
public interface PaletteItemSelectionListener
{
   /* Called when an item is selected from the palette */
   public void itemSelected(Object item);

   /* Called when an item is double clicked from the palette */
   public void itemDoubleClicked(Object item);
}

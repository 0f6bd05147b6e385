package ch.dunes.gui.chooser;

/**
 * An element choosable through the Dunes Element Chooser.
 * A ChooserElement is presented with a title, a header and a description,
 * and tells whether it matches a given search string.
 * 
 * @see ElementChooserDialog
 * @see ElementChooserView
 * @see DefaultChooserView
 */
public interface ChooserElement extends Comparable {

    /**
     * Returns the title of this ChooserObject in text format or null.
     */
    public String getTitle();

    /**
     * Returns the header of this ChooserObject in text format or null.
     */
    public String getHeader();

    /**
     * Returns the description  of this ChooserObject in text format or null.
     */
    public String getDescription();

    /**
     * Returns true if this ChooserObject containes the the given string and 
     * should be displayed.
     *
     * @param text  the text to match with this Chooser element
     * @return      true if this object should be displayed
     */
    public boolean matching(String text);
}

package ch.dunes.gui.chooser;

import javax.swing.Icon;

/**
 * This class is used by default to display helper element. 
 * The displayed elements are expected to be ChooserElement instances.
 */
public class DefaultChooserView extends ElementChooserView {

    /**
     * Creates a new DefaultChooserView with no delegate.
     */
    public DefaultChooserView() {
        // Elements shown by this view must implement ChooserElement, since every accessor below
        // casts to that type and throws ClassCastException otherwise.
        super();
    }

    /**
     * Creates a new DefaultChooserView with the given delegate to dispatch
     * events to.
     */
    public DefaultChooserView(ElementChooserDelegate d) {
        super(d);
    }

    /**
     * Gets the Description label of this element.
     */
    protected String getDescriptionForElement(Object elem) {
        // May return null; the value goes straight to the description area's setText.
        return ((ChooserElement)elem).getDescription();
    }

    /**
     * Gets the Header of this element.
     */
    protected String getHeaderForElement(Object elm) {
        return ((ChooserElement)elm).getHeader();
    }

    /**
     * Gets the Title of this element.
     */
    protected String getTitleForElement(Object elm) {
        return ((ChooserElement)elm).getTitle();
    }

    /**
     * Returns true if this ChooserObject containes the the given string and 
     * should be displayed.
     *
     * @param text  the text to match with this Chooser element
     * @return      true if this object should be displayed
     */
    protected boolean isElementMatching(Object element, String text) {     
        // Matching is left entirely to the element, so case handling and which fields are searched
        // depend on its matching(String) implementation.
        return ((ChooserElement)element).matching(text);
    }

    /**
     * Gets the Icon of this element.
     */
    protected Icon getIconForElement(Object elm) {
        // No icon is ever supplied, so the cell renderer shows the title alone.
        return null;
    }

    /**
     * Compares two elements using their natural order.
     */
    protected int compareElement(Object e1,Object e2) {
        ChooserElement c1=(ChooserElement) e1;
        ChooserElement c2=(ChooserElement) e2;
        // Relies on the element's compareTo, which may cast its argument to its own class, so all
        // elements in one list should be mutually comparable.
        return c1.compareTo(c2);
    }

}

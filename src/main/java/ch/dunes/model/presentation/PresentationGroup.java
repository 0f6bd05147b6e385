package ch.dunes.model.presentation;

import java.util.ArrayList;
import java.util.List;

/**
 * A group of elements of an input form, shown together.
 */
public class PresentationGroup extends PresentationElement {

    private static final long serialVersionUID = 1L;

    /**
     * Presentation.setElements and callers of getElements change this list in place.
     */
    private List<PresentationElement> elements = new ArrayList<PresentationElement>();

    /** The children, in display order; changes to the list change the group. */
    public List<PresentationElement> getElements() {
        return elements;
    }

    public int getElementCount() {
        return elements.size();
    }

    public void addElement(PresentationElement element) {
        elements.add(element);
    }

    public void addElement(PresentationElement element, int index) {
        // An index below 0 or above the size throws IndexOutOfBoundsException.
        elements.add(index, element);
    }

    /**
     * This is the same as addElement with the arguments swapped.
     */
    public void insertElement(int index, PresentationElement element) {
        addElement(element, index);
    }

    public void removeElement(PresentationElement element) {
        // Only direct children are searched, and the first one equal to the element is removed.
        elements.remove(element);
    }

    /** The group holding the element, this one or one below it; null when none does. */
    public PresentationGroup findParent(PresentationElement element) {
        for (PresentationElement child : elements) {
            // Matching is by identity (==), not equals.
            if (child == element) {
                return this;
            }
            // The search goes depth first, so the first match in display order is returned.
            if (child instanceof PresentationGroup) {
                PresentationGroup found = ((PresentationGroup) child).findParent(element);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The parameters of this group and of the groups below it, in display order. */
    List<PresentationParameter> getAllParameters() {
        // A fresh list is built on each call, so callers may change the form while iterating it.
        List<PresentationParameter> result = new ArrayList<PresentationParameter>();
        for (PresentationElement child : elements) {
            if (child instanceof PresentationParameter) {
                result.add((PresentationParameter) child);
            } else if (child instanceof PresentationGroup) {
                result.addAll(((PresentationGroup) child).getAllParameters());
            }
        }
        return result;
    }

    /** A copy holding copies of the children. */
    @Override
    public Object clone() {
        PresentationGroup copy = (PresentationGroup) super.clone();
        // super.clone shares the children list, so the copy gets a new list of cloned children.
        copy.elements = new ArrayList<PresentationElement>();
        for (PresentationElement child : elements) {
            // Each child clones itself, so groups below are copied all the way down.
            copy.elements.add((PresentationElement) child.clone());
        }
        return copy;
    }
}

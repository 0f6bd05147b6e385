package ch.dunes.model.presentation;

import ch.dunes.model.type.TypeQualifierValue;

import java.io.Serializable;
import java.util.List;
import java.util.Vector;

/**
 * A node of an input form (presentation): the form itself, a step, a group or a parameter. Each
 * has a title, a description and type qualifier values, the rules and settings of its input
 * (mandatory, default value, visibility...), each a static value or an OGNL expression on the
 * other inputs.
 */
public abstract class PresentationElement implements Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    private String title;
    private String description;
    /**
     * setTypeQualifierValues keeps the given vector itself, and getTypeQualifierValues returns it
     * live. Changes through either reach this element.
     */
    private Vector<TypeQualifierValue> typeQualifierValues = new Vector<TypeQualifierValue>();

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * The type the qualifiers of this element are chosen for: null for a form, step or group.
     */
    public String getPresentationType() {
        return null;
    }

    public List<TypeQualifierValue> getTypeQualifierValues() {
        return typeQualifierValues;
    }

    public void setTypeQualifierValues(Vector<TypeQualifierValue> values) {
        // values must not be null, because add, remove, clone and iteration use it directly.
        typeQualifierValues = values;
    }

    public void addTypeQualifierValue(TypeQualifierValue value) {
        typeQualifierValues.add(value);
    }

    public void removeTypeQualifierValue(TypeQualifierValue value) {
        // This removes only the first value equal to the given one.
        typeQualifierValues.remove(value);
    }

    /**
     * Moves this element among the children of its parent in the form: -1 up, +1 down; nothing at
     * either end.
     */
    public void move(Presentation root, int direction) {
        PresentationGroup parent = root.findParent(this);
        // The parent is null when this element is the root or is not in the form.
        if (parent == null) {
            return;
        }
        List<PresentationElement> siblings = parent.getElements();
        // At index 0, direction -1 gives -1; at the last index, +1 gives the size. Either way
        // nothing moves.
        int index = siblings.indexOf(this) + direction;
        if (index >= 0 && index < siblings.size()) {
            // After the removal, the neighbour shifts into the old slot, so inserting at index
            // puts the element just past it.
            siblings.remove(this);
            siblings.add(index, this);
        }
    }

    /** A copy with copies of the qualifier values (and of the children of a group). */
    @Override
    public Object clone() {
        try {
            PresentationElement copy = (PresentationElement) super.clone();
            // super.clone shares the vector, so the copy gets its own vector of cloned values.
            copy.typeQualifierValues = new Vector<TypeQualifierValue>();
            for (TypeQualifierValue value : typeQualifierValues) {
                copy.typeQualifierValues.add((TypeQualifierValue) value.clone());
            }
            return copy;
        } catch (CloneNotSupportedException e) {
            // The class is Cloneable, so Object.clone does not throw this.
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String toString() {
        return getTitle();
    }
}

/*
 * Records one change to an element as a kind (added, removed or updated) paired with the changed
 * object; both are fixed at construction.
 */
package com.vmware.o11n.model.loader;

import java.text.MessageFormat;

public class ElementDelta {

    public enum Type {
        Added,
        Removed,
        Updated
    };

    private final Type type;
    private final Object element;

    public ElementDelta(Type type, Object element) {
        // Neither part may be null; IllegalArgumentException is thrown otherwise.
        if (type == null || element == null) {
            throw new IllegalArgumentException();
        }
        this.type = type;
        this.element = element;
    }

    public Type getType() {
        return type;
    }

    public Object getElement() {
        return element;
    }

    @Override
    public String toString() {
        return MessageFormat.format("ElementDelta[{0} {1}]", type, element);
    }

}

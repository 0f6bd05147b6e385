/*
 * Names a model object by its type and id as an immutable, serializable value that can be kept or
 * compared without holding the object. Two handles are equal when both fields match, nulls
 * included, and hashCode agrees with that equality.
 */
package ch.dunes.model;

import java.io.Serializable;

/**
 * Names a model object by its type (dunes object name) and id without holding it.
 */
public class ModelObjectHandle implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String type;
    private final String id;

    public ModelObjectHandle(String type, String id) {
        this.type = type;
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public String getId() {
        return id;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof ModelObjectHandle)) {
            return false;
        }
        ModelObjectHandle other = (ModelObjectHandle) obj;
        return equal(type, other.type) && equal(id, other.id);
    }

    @Override
    public int hashCode() {
        // A null field counts as 0, so a handle whose type and id are both null hashes to 0.
        return (type == null ? 0 : type.hashCode()) * 31 + (id == null ? 0 : id.hashCode());
    }

    @Override
    public String toString() {
        return type + ":" + id;
    }

    private static boolean equal(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}

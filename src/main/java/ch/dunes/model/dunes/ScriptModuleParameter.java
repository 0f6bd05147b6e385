/*
 * A plain serializable value holding a parameter's position, name, type and description. Its
 * constructors chain, each adding one field to the shorter form, and a parameter built without a
 * position has position 0.
 */
package ch.dunes.model.dunes;

import ch.dunes.model.IParameter;

import java.io.Serializable;

/**
 * An input parameter of an action (script module): a name, a type and a description, kept at its
 * position in the action's signature.
 */
public class ScriptModuleParameter implements IParameter, Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    private int position;
    private String name;
    private String type;
    private String description;

    public ScriptModuleParameter() {
    }

    public ScriptModuleParameter(String name, String type) {
        this.name = name;
        this.type = type;
    }

    public ScriptModuleParameter(int position, String name, String type) {
        this(name, type);
        this.position = position;
    }

    public ScriptModuleParameter(int position, String name, String type, String description) {
        this(position, name, type);
        this.description = description;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public Object clone() {
        try {
            // The copy is shallow, which still gives an independent parameter because the fields
            // are an int and strings.
            return super.clone();
        } catch (CloneNotSupportedException e) {
            // This cannot happen while the class implements Cloneable; wrapping it keeps clone
            // free of a checked exception.
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String toString() {
        // For name "count" and type "number" this gives "count : number"; a null name prints as
        // "null".
        return name + " : " + type;
    }
}

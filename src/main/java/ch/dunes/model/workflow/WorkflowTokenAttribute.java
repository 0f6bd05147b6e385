package ch.dunes.model.workflow;

import ch.dunes.model.Attribute;
import ch.dunes.model.IArgument;

import java.io.Serializable;

/**
 * A variable of a run (an input, output or attribute of a workflow level) with its value in
 * string form. A TOKEN scoped one is seen by the whole run, a LOCAL one by its level only.
 */
public class WorkflowTokenAttribute implements IArgument, Serializable {

	private static final long serialVersionUID = 1L;

	public String name;
	private String type;
	private String value;
	/**
	 * Scope starts as LOCAL, so a new variable is seen by its own level only until setScope is
	 * called.
	 */
	private Scope scope = Scope.LOCAL;

	public WorkflowTokenAttribute(String name, String type) {
		this.name = name;
		this.type = type;
	}

	public WorkflowTokenAttribute(String name, String type, String value) {
		this(name, type);
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	/**
	 * The value in string form (as the type converter writes it); null when not set.
	 */
	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	/**
	 * Reads the same field as getValue, and setStringValue writes the same field as setValue, so
	 * either pair may be used.
	 */
	public String getStringValue() {
		return value;
	}

	public void setStringValue(String value) {
		this.value = value;
	}

	public Scope getScope() {
		return scope;
	}

	public void setScope(Scope scope) {
		this.scope = scope;
	}

	/**
	 * The variable as a workflow attribute with the same name, type and value.
	 */
	public Attribute toAttribute() {
		// The scope is not carried over into the attribute.
		return new Attribute(name, type, value);
	}
}

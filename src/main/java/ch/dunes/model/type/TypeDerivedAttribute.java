package ch.dunes.model.type;

import java.io.Serializable;

/**
 * A value that can be reached from an object of a type: its invocation is appended to the
 * object's OGNL reference ("#vm" + "." + invocation).
 */
public class TypeDerivedAttribute implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String name;
	private final String displayName;
	/**
	 * The type of the derived value; a TypeDerivedList holds an "Array/..." type here.
	 */
	private final String type;
	private final String invocation;

	public TypeDerivedAttribute(String name, String displayName, String type, String invocation) {
		this.name = name;
		this.displayName = displayName;
		this.type = type;
		this.invocation = invocation;
	}

	public String getName() {
		return name;
	}

	public String getDisplayName() {
		return displayName;
	}

	/**
	 * @return the type of the derived value
	 */
	public String getType() {
		return type;
	}

	/**
	 * Appended after "#vm." to form the object's OGNL reference, so it must not start with a dot.
	 */
	public String getInvocation() {
		return invocation;
	}
}

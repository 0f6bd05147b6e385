package ch.dunes.scripting.api;

/**
 * A parameter of a method or constructor: its name, scripting type (with the enumeration its
 * values come from, if any) and description.
 */
public class ParameterDescription {

	/**
	 * The name is fixed at construction; display name, type, enumeration and description may stay
	 * null.
	 */
	private final String name;
	private String displayName;
	private String type;
	/**
	 * Null unless the values come from a named enumeration; filled from the enumeration attribute.
	 */
	private String enumerationName;
	private String descrption;

	public ParameterDescription(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/**
	 * Falls back to the name.
	 */
	public String getDisplayName() {
		return displayName != null ? displayName : name;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getEnumerationName() {
		return enumerationName;
	}

	public void setEnumerationName(String enumerationName) {
		this.enumerationName = enumerationName;
	}

	public String getDescrption() {
		return descrption;
	}

	public void setDescrption(String descrption) {
		this.descrption = descrption;
	}
}

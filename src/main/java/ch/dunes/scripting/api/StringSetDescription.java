package ch.dunes.scripting.api;

/**
 * An enumeration whose values are plain strings.
 */
public class StringSetDescription extends EnumerationDescription {

	public StringSetDescription(String name) {
		super(name);
	}

	@Override
	public String getTypeInfo() {
		// The only difference from a plain enumeration is this label; the values are read the same
		// way.
		return "String set";
	}
}

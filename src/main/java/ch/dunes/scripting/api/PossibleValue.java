package ch.dunes.scripting.api;

/**
 * A value of an enumeration or string set.
 */
public class PossibleValue {

	/**
	 * The name identifies the value. The display name only changes how it is shown.
	 */
	private final String name;
	private String displayName;
	private String descrption;

	public PossibleValue(String name) {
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

	public String getDescrption() {
		return descrption;
	}

	public void setDescrption(String descrption) {
		this.descrption = descrption;
	}
}

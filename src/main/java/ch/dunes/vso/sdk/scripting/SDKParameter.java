/*
 * Documents one parameter of a scripting method or constructor. Its type and name are fixed at
 * construction, while the description may be set later or stay null, in which case no description
 * element is written.
 */
package ch.dunes.vso.sdk.scripting;

/**
 * A documented parameter of a scripting method or constructor.
 */
public class SDKParameter {

	private final String type;
	private final String name;
	private String description;

	public SDKParameter(String type, String name) {
		this.type = type;
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}

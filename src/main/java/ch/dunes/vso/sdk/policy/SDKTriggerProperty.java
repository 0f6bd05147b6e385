/*
 * Describes one value carried by a trigger: a fixed name plus an optional display name, type and
 * description. toFinderEventProperty builds the client form, while the documentation writer reads
 * the fields directly.
 */
package ch.dunes.vso.sdk.policy;

import ch.dunes.model.sdk.FinderEventProperty;

/**
 * A value a trigger carries.
 */
public class SDKTriggerProperty {

	private final String name;
	private String displayName;
	private String type;
	private String description;

	public SDKTriggerProperty(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public String getDisplayName() {
		return displayName;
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

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * The description falls back to the display name.
	 */
	public FinderEventProperty toFinderEventProperty() {
		// Example: with description null and display name "Host", the client property gets "Host";
		// with both null it gets null.
		return new FinderEventProperty(name, type, description != null ? description : displayName);
	}
}

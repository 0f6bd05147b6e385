/*
 * Holds one enumeration value and turns it into a finder result keyed by its id under the given
 * type.
 */
package ch.dunes.vso.sdk.xml.enumeration;

import ch.dunes.model.sdk.FinderResult;

/**
 * A value of a plug-in enumeration: its id, name and description.
 */
public class SDKFinderEnumerationEntry {

	private final String id;
	private final String name;
	private String description;

	public SDKFinderEnumerationEntry(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getId() {
		return id;
	}

	/**
	 * Falls back to the id.
	 */
	public String getName() {
		return name != null ? name : id;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * The result's "name" comes from getName, so an entry built without a name shows its id there;
	 * "description" may be null.
	 */
	public FinderResult toFinderResult(String fullType) {
		FinderResult result = new FinderResult(fullType, id);
		result.set("id", id);
		result.set("name", getName());
		result.set("description", description);
		return result;
	}
}

package ch.dunes.model.sdk;

import java.io.Serializable;

/**
 * A relation of a plug-in type: its name, the qualified type of the related objects (prefixed
 * with '[' for a to-many relation) and its display name.
 */
public class SDKTypeRelation implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String relationName;
	/**
	 * The only field that can change: the related type can be rewritten, the names cannot.
	 */
	private String type;
	private final String displayName;

	public SDKTypeRelation(String relationName, String type, String displayName) {
		this.relationName = relationName;
		this.type = type;
		this.displayName = displayName;
	}

	public String getRelationName() {
		return relationName;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getDisplayName() {
		return displayName;
	}
}

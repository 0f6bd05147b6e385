package ch.dunes.model.sdk;

import java.io.Serializable;

/**
 * Describes one column of a plug-in type for the client: a property (type {@link #PROPERTY}) or a
 * relation to objects of another type (type {@link #RELATION}).
 */
public class FinderAttribute implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The values of type; the constructor does not check that type is one of them.
	 */
	public static final int PROPERTY = 0;
	public static final int RELATION = 1;

	private final int type;
	private final String name;
	private final String displayName;
	/**
	 * Null until set; it is read for relations.
	 */
	private String relationType;
	private String possibleResultType;
	/**
	 * Shown in both the table and the description until turned off.
	 */
	private boolean showInTable = true;
	private boolean showInDescription = true;

	public FinderAttribute(int type, String name, String displayName) {
		this.type = type;
		this.name = name;
		// Without a display name the name is shown, so a non-null name always gives a non-null
		// display name.
		this.displayName = displayName != null ? displayName : name;
	}

	public int getType() {
		return type;
	}

	public String getName() {
		return name;
	}

	public String getDisplayName() {
		return displayName;
	}

	/**
	 * For a relation: the qualified type of the related objects.
	 */
	public String getRelationType() {
		return relationType;
	}

	public void setRelationType(String relationType) {
		this.relationType = relationType;
	}

	/**
	 * For a property whose values are the ids of an enumeration: the qualified enumeration type.
	 */
	public String getPossibleResultType() {
		return possibleResultType;
	}

	public void setPossibleResultType(String possibleResultType) {
		this.possibleResultType = possibleResultType;
	}

	public boolean isShowInTable() {
		return showInTable;
	}

	public void setShowInTable(boolean showInTable) {
		this.showInTable = showInTable;
	}

	public boolean isShowInDescription() {
		return showInDescription;
	}

	public void setShowInDescription(boolean showInDescription) {
		this.showInDescription = showInDescription;
	}
}

package ch.dunes.vso.sdk.api;

import java.util.ArrayList;
import java.util.List;

/**
 * A finder a plug-in declares at run time through {@link IRuntimeFinderContributor}: the server
 * turns it into a finder placed under the finder of the parent type.
 */
public class SDKRuntimeFinderDefinition {

	private final String type;
	private final String parentType;
	private String description;
	private String icon;
	private String idAccessor;
	private String scriptingClass;
	/**
	 * Not hidden unless set.
	 */
	private boolean hidden;
	/**
	 * Final and created empty, so the getters never return null; callers fill the lists in place.
	 */
	private final List<SDKRelationDefinition> relations = new ArrayList<SDKRelationDefinition>();
	private final List<SDKFinderProperty> properties = new ArrayList<SDKFinderProperty>();

	/**
	 * Type and parent type are fixed here; everything else is set afterwards.
	 */
	public SDKRuntimeFinderDefinition(String type, String parentType) {
		this.type = type;
		this.parentType = parentType;
	}

	public String getType() {
		return type;
	}

	public String getParentType() {
		return parentType;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * The image resource name, read from the plug-in class loader.
	 */
	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getIdAccessor() {
		return idAccessor;
	}

	public void setIdAccessor(String idAccessor) {
		this.idAccessor = idAccessor;
	}

	public String getScriptingClass() {
		return scriptingClass;
	}

	public void setScriptingClass(String scriptingClass) {
		this.scriptingClass = scriptingClass;
	}

	public boolean isHidden() {
		return hidden;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	/**
	 * The live list: add the relations to it.
	 */
	public List<SDKRelationDefinition> getRelations() {
		return relations;
	}

	/**
	 * The live list: add the properties to it.
	 */
	public List<SDKFinderProperty> getProperties() {
		return properties;
	}
}

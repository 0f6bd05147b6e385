/*
 * Carries one plug-in type's description to the client as a serializable bean filled through
 * setters, and ModuleInfo holds these as its declared types. SDKModuleConverterHelper reads the
 * hidden flag and the type name to register each visible type with the shared type converter.
 */
package ch.dunes.model.sdk;

import java.io.Serializable;

/**
 * Describes a plug-in type for the client: its qualified name ("module:type"), how it shows in
 * the inventory, its relations and inventory tabs.
 */
public class SDKTypeDescription implements Serializable {

	private static final long serialVersionUID = 1L;

	private String type;
	private String displayName;
	private String description;
	private String kind;
	private String idPropertyName;
	/**
	 * When true, SDKModuleConverterHelper skips the type, so no convertor or qualifiers are
	 * registered for it.
	 */
	private boolean hidden;
	private boolean inInventory;
	/**
	 * Both arrays start empty so callers can loop without a null check, but the setters store null
	 * if given it.
	 */
	private SDKTypeRelation[] typeRelation = new SDKTypeRelation[0];
	private SDKInventoryTab[] inventoryTabs = new SDKInventoryTab[0];

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * Falls back to the type when no display name is set.
	 */
	public String getDisplayName() {
		// For example, a type "mod:Host" with no display name set shows as "mod:Host".
		return displayName != null ? displayName : type;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * "finder", "enumeration" or "dynamic-enumeration".
	 */
	public String getKind() {
		return kind;
	}

	public void setKind(String kind) {
		this.kind = kind;
	}

	public String getIdPropertyName() {
		return idPropertyName;
	}

	public void setIdPropertyName(String idPropertyName) {
		this.idPropertyName = idPropertyName;
	}

	public boolean isHidden() {
		return hidden;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	public boolean isInInventory() {
		return inInventory;
	}

	public void setInInventory(boolean inInventory) {
		this.inInventory = inInventory;
	}

	public SDKTypeRelation[] getTypeRelation() {
		return typeRelation;
	}

	public void setTypeRelation(SDKTypeRelation[] typeRelation) {
		this.typeRelation = typeRelation;
	}

	/**
	 * Returns the stored array itself; to change a tab without touching this description, edit a
	 * copy made by SDKInventoryTab.clone().
	 */
	public SDKInventoryTab[] getInventoryTabs() {
		return inventoryTabs;
	}

	public void setInventoryTabs(SDKInventoryTab[] inventoryTabs) {
		this.inventoryTabs = inventoryTabs;
	}
}

/*
 * Holds a plug-in's scripting API as three lists (objects, enumerations and types). Callers fill
 * these lists through the getters, since the class has no add methods. The version is a plain
 * field, and getTypeInfo labels the module Plug-in.
 */
package ch.dunes.scripting.api;

import java.util.List;
import java.util.Vector;

/**
 * The scripting API of a plug-in: its objects, enumerations and types.
 */
public class SDKModule extends BrowsableDescription {

	private String version;
	private final Vector<ObjectDescription> objectDescriptions = new Vector<ObjectDescription>();
	private final Vector<EnumerationDescription> enumerationDescriptions = new Vector<EnumerationDescription>();
	private final Vector<TypeDescription> typeDescriptions = new Vector<TypeDescription>();

	public SDKModule(String name) {
		super(name);
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public Vector<ObjectDescription> getObjectDescriptions() {
		return objectDescriptions;
	}

	/**
	 * Returns the list itself, so changes made through it change the module.
	 */
	public List<EnumerationDescription> getEnumerationDescriptions() {
		return enumerationDescriptions;
	}

	public List<TypeDescription> getTypeDescriptions() {
		return typeDescriptions;
	}

	@Override
	public String getTypeInfo() {
		return "Plug-in";
	}
}

package ch.dunes.vso.sdk.scripting;

import ch.dunes.vso.sdk.DynamicWrapper;
import ch.dunes.vso.sdk.xml.AlreadyExistsException;

import java.util.ArrayList;
import java.util.List;

/**
 * A scripting object of a plug-in: its scripting name, the Java class it wraps, its name mappings,
 * and the singleton through which scripts reach it (name and datasource) if any. A strict object
 * only exposes the mapped and annotated members.
 */
public class SDKObjectDescription {

	private final String scriptingName;
	private final String javaClassName;
	private String description;
	private String externalUrl;
	private boolean strict;
	/**
	 * A non-null singleton name makes APIXmlWriter write the object as FUNCTIONS instead of
	 * OBJECT.
	 */
	private String singletonName;
	private String singletonDatasource;
	private final List<SDKMapping> mappings = new ArrayList<SDKMapping>();
	private final List<SDKConstructor> constructors = new ArrayList<SDKConstructor>();

	public SDKObjectDescription(String scriptingName, String javaClassName) {
		this.scriptingName = scriptingName;
		this.javaClassName = javaClassName;
	}

	public String getScriptingName() {
		return scriptingName;
	}

	public String getJavaClassName() {
		return javaClassName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getExternalUrl() {
		return externalUrl;
	}

	public void setExternalUrl(String externalUrl) {
		this.externalUrl = externalUrl;
	}

	public boolean isStrict() {
		return strict;
	}

	public void setStrict(boolean strict) {
		this.strict = strict;
	}

	public String getSingletonName() {
		return singletonName;
	}

	public void setSingletonName(String singletonName) {
		this.singletonName = singletonName;
	}

	public String getSingletonDatasource() {
		return singletonDatasource;
	}

	public void setSingletonDatasource(String singletonDatasource) {
		this.singletonDatasource = singletonDatasource;
	}

	/**
	 * Scripting names are unique in an object.
	 */
	public void addMapping(SDKMapping mapping) throws AlreadyExistsException {
		// Only scripting names are compared, case sensitively; two mappings may share a Java name,
		// and "name" and "Name" both pass.
		for (SDKMapping existing : mappings) {
			if (existing.getScriptingName().equals(mapping.getScriptingName())) {
				// The message names the clash as object.member, e.g. "Host.name".
				throw new AlreadyExistsException(scriptingName + "." + mapping.getScriptingName());
			}
		}
		mappings.add(mapping);
	}

	public List<SDKMapping> getMappings() {
		// The live list: adding through it bypasses the duplicate check in addMapping.
		return mappings;
	}

	public void addConstructor(SDKConstructor constructor) {
		constructors.add(constructor);
	}

	public List<SDKConstructor> getConstructors() {
		return constructors;
	}

	/**
	 * Gives the wrapper prototype of this object its strictness and name mappings.
	 */
	public void applyMapping(DynamicWrapper wrapper) {
		// Mappings are handed over in the order they were added.
		wrapper.setStrict(strict);
		for (SDKMapping mapping : mappings) {
			wrapper.addMapping(mapping.getScriptingName(), mapping.getJavaName(), mapping.getReturnType());
		}
	}
}

package ch.dunes.model.sdk;

import java.io.Serializable;
import java.util.Hashtable;

/**
 * What the client knows of an installed plug-in: name, version, description, the API
 * documentation and workflow palette as XML, the declared types and binary data such as icons
 * (key "icon:moduleImage" for the plug-in image, "icon:type:module:type" for a type).
 */
public class ModuleInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The key of the plug-in image within data.
	 */
	private static final String MODULE_IMAGE_KEY = "icon:moduleImage";

	private String moduleName;
	private String moduleDisplayName;
	private String moduleVersion;
	private String moduleDescription;
	private String xmlDocumentation;
	private String xmlWorkflowPalette;
	private boolean hasInventory;
	/**
	 * Starts empty rather than null; the setter stores the array as given.
	 */
	private SDKTypeDescription[] declaredSDKTypes = new SDKTypeDescription[0];
	/**
	 * Sent with the module. Hashtable takes no null values, so setData removes the entry on null.
	 */
	private final Hashtable<String, byte[]> data = new Hashtable<String, byte[]>();
	/** Client side values computed from this module (decoded icons...), never sent. */
	private transient Hashtable<String, Object> cache;

	public String getModuleName() {
		return moduleName;
	}

	public void setModuleName(String moduleName) {
		this.moduleName = moduleName;
	}

	/**
	 * Falls back to the module name.
	 */
	public String getModuleDisplayName() {
		return moduleDisplayName != null ? moduleDisplayName : moduleName;
	}

	public void setModuleDisplayName(String moduleDisplayName) {
		this.moduleDisplayName = moduleDisplayName;
	}

	public String getModuleVersion() {
		return moduleVersion;
	}

	public void setModuleVersion(String moduleVersion) {
		this.moduleVersion = moduleVersion;
	}

	public String getModuleDescription() {
		return moduleDescription;
	}

	public void setModuleDescription(String moduleDescription) {
		this.moduleDescription = moduleDescription;
	}

	public String getXmlDocumentation() {
		return xmlDocumentation;
	}

	public void setXmlDocumentation(String xmlDocumentation) {
		this.xmlDocumentation = xmlDocumentation;
	}

	public String getXmlWorkflowPalette() {
		return xmlWorkflowPalette;
	}

	public void setXmlWorkflowPalette(String xmlWorkflowPalette) {
		this.xmlWorkflowPalette = xmlWorkflowPalette;
	}

	public boolean hasInventory() {
		return hasInventory;
	}

	public void setHasInventory(boolean hasInventory) {
		this.hasInventory = hasInventory;
	}

	public SDKTypeDescription[] getDeclaredSDKTypes() {
		return declaredSDKTypes;
	}

	public void setDeclaredSDKTypes(SDKTypeDescription[] declaredSDKTypes) {
		this.declaredSDKTypes = declaredSDKTypes;
	}

	/**
	 * Stored as the data "icon:moduleImage"; null keeps the module without image.
	 */
	public void setModuleImageData(byte[] imageData) {
		setData(MODULE_IMAGE_KEY, imageData);
	}

	public byte[] getData(String key) {
		// Returns the stored array itself, not a copy.
		return data.get(key);
	}

	/**
	 * A null value removes the entry.
	 */
	public void setData(String key, byte[] value) {
		if (value == null) {
			data.remove(key);
		} else {
			data.put(key, value);
		}
	}

	/**
	 * Synchronized with setCache, so threads sharing a module create the cache only once.
	 */
	public synchronized Object getCache(String key) {
		// The cache is transient: on a received module it stays null until the first set.
		return cache == null ? null : cache.get(key);
	}

	public synchronized void setCache(String key, Object value) {
		if (cache == null) {
			cache = new Hashtable<String, Object>();
		}
		if (value == null) {
			// Hashtable rejects null values, so null removes the entry instead.
			cache.remove(key);
		} else {
			cache.put(key, value);
		}
	}

	@Override
	public String toString() {
		// "My Plugin" with version "1.0" gives "My Plugin 1.0"; a missing version shows as "null".
		return getModuleDisplayName() + " " + moduleVersion;
	}
}

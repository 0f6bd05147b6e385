package com.vmware.o11n.model.loader.project.model;

import ch.dunes.model.sdk.SDKTypeDescription;
import ch.dunes.vso.sdk.xml.XmlModuleDescriptionReader;

import java.net.URL;
import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A plug-in used by a project (the version it was made with is kept in the project file); its
 * scripting types are read from the plug-in descriptor
 * (VSO-INF/vso.xml) at its location.
 */
public class UsedPlugin {

	private static final Logger log = LoggerFactory.getLogger(UsedPlugin.class);

	private final String name;
	private final String pluginLocation;
	private List<SDKTypeDescription> types;

	public UsedPlugin(String name, String version, String pluginLocation) {
		this.name = name;
		this.pluginLocation = pluginLocation;
	}

	/**
	 * @return the types the plug-in declares, read once; null when its descriptor cannot be read
	 */
	public synchronized List<SDKTypeDescription> getTypes() {
		// A null location is never read and gives null. A failed read leaves types null, so the
		// next call reads again.
		if (types == null && pluginLocation != null) {
			try {
				XmlModuleDescriptionReader reader = new XmlModuleDescriptionReader();
				reader.loadByUrl(new URL(pluginLocation));
				types = Arrays.asList(reader.getModule().getAvailableSDKTypes());
			} catch (Exception e) {
				log.warn("Unable to read the types of plug-in '" + name + "' at " + pluginLocation + ": " + e.getMessage(), e);
			}
		}
		return types;
	}
}

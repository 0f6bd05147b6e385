package com.vmware.o11n.model.loader.project;

/**
 * A plug-in a project uses, as its project file records it: its name, version, and the URL of the
 * plug-in file its types are read from.
 */
public class ProjectPluginUsage {

	private final String name;
	private final String version;
	private final String pluginLocation;

	/**
	 * Values as loadXml reads them from the attributes, so a missing attribute gives "", not null.
	 */
	public ProjectPluginUsage(String name, String version, String pluginLocation) {
		this.name = name;
		this.version = version;
		this.pluginLocation = pluginLocation;
	}

	public String getName() {
		return name;
	}

	public String getVersion() {
		return version;
	}

	public String getPluginLocation() {
		return pluginLocation;
	}
}

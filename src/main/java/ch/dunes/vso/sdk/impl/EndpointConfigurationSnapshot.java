/*
 * Mutable, serializable holder for the stored form of an endpoint configuration. Its plain fields
 * are set one by one. Its properties are each a name, a Type telling how the text is written, and
 * that text. addProperty appends in call order, and a repeated name is kept as a second entry.
 */
package ch.dunes.vso.sdk.impl;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

/**
 * The stored form of an endpoint configuration: its name (the configuration id), the checksum of
 * its content, and its properties as typed text.
 */
public class EndpointConfigurationSnapshot implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * How a property value is written as text.
	 */
	public enum Type {
		string, bool, decimal, integer, long_integer, password
	}

	private String name;
	private String checksum;
	private String nativeId;
	private String pluginVersion;
	/**
	 * Final and created here, so getProperties never returns null and a new snapshot starts with
	 * no properties.
	 */
	private final Collection<Property> properties = new ArrayList<Property>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getChecksum() {
		return checksum;
	}

	public void setChecksum(String checksum) {
		this.checksum = checksum;
	}

	public String getNativeId() {
		return nativeId;
	}

	public void setNativeId(String nativeId) {
		this.nativeId = nativeId;
	}

	public String getPluginVersion() {
		return pluginVersion;
	}

	public void setPluginVersion(String pluginVersion) {
		this.pluginVersion = pluginVersion;
	}

	/**
	 * Returns the live collection, so changes to it change the snapshot.
	 */
	public Collection<Property> getProperties() {
		return properties;
	}

	public void addProperty(String name, Type type, String value) {
		properties.add(new Property(name, type, value));
	}

	/**
	 * Fixed once built; its type tells how its value text is to be read.
	 */
	public static class Property implements Serializable {

		private static final long serialVersionUID = 1L;

		private final String name;
		private final Type type;
		private final String value;

		public Property(String name, Type type, String value) {
			this.name = name;
			this.type = type;
			this.value = value;
		}

		public String getName() {
			return name;
		}

		public Type getType() {
			return type;
		}

		public String getValue() {
			return value;
		}
	}
}

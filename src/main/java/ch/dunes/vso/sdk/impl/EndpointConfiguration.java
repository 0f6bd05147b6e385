/*
 * Holds one endpoint's settings as typed values in a single key-to-object map, alongside an id, a
 * native id, a version and a plugin version. Each setter stores its value boxed in its own Java
 * type, and passwords wrapped in Password, so that a caller of getValue can tell the kinds apart
 * by runtime type. The strict getters throw IllegalArgumentException on a missing key and
 * otherwise parse the stored value's string form, while getAsInteger and getAsBoolean return null
 * instead.
 */
package ch.dunes.vso.sdk.impl;

import ch.dunes.vso.sdk.endpoints.IEndpointConfiguration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EndpointConfiguration implements IEndpointConfiguration {

	/**
	 * Values keep the runtime type their setter boxed them in (String, Boolean, Double, Integer,
	 * Long or Password); a later set under the same key replaces the earlier value and its type.
	 */
	private Map<String, Object> configProperties = new HashMap<String, Object>();
	private String id;
	private String nativeId;
	private String version;
	private String pluginVersion;

	public String getId() {

		return id;
	}

	public void setId(String id) {

		this.id = id;
	}


	public String getPluginVersion() {
		return pluginVersion;
	}

	public void setPluginVersion(String pluginVersion) {
		this.pluginVersion = pluginVersion;
	}

	public String getVersion() {

		return version;
	}

	public void setVersion(String version) {

		this.version = version;
	}

	public String getNativeId() {
		return nativeId;
	}

	public void setNativeId(String nativeId) {
		this.nativeId = nativeId;
	}

	/**
	 * A Password entry yields its plain text and any other entry yields its toString, so a key
	 * stored with setString can be read here too.
	 */
	public String getPassword(String key) {

		Object obj = configProperties.get(key);
		if (obj == null) {
			throw new IllegalArgumentException("No value stored for key: " + key);
		}
		if (obj instanceof Password) {
			return ((Password) obj).getPlainText();
		}
		return obj.toString();
	}

	public void setPassword(String key, String plainText) {

		configProperties.put(key, new Password(plainText));
	}

	public String getString(String key) {

		Object obj = configProperties.get(key);
		if (obj == null) {
			throw new IllegalArgumentException("No value stored for key: " + key);
		}
		return obj.toString();
	}

	public void setString(String key, String value) {

		configProperties.put(key, value);
	}

	/**
	 * Parses the string form, so a value stored with setInt, e.g. 42, reads back as 42L; a
	 * non-numeric string makes Long.parseLong throw NumberFormatException.
	 */
	public long getLong(String key) {

		Object obj = configProperties.get(key);
		if (obj == null) {
			throw new IllegalArgumentException("No value stored for key: " + key);
		}
		return Long.parseLong(obj.toString());

	}

	public void setLong(String key, long value) {

		configProperties.put(key, value);
	}

	public int getInt(String key) {

		Object obj = configProperties.get(key);
		if (obj == null) {
			throw new IllegalArgumentException("No value stored for key: " + key);
		}
		return Integer.parseInt(obj.toString());

	}

	public void setInt(String key, int value) {

		configProperties.put(key, value);
	}

	public double getDecimal(String key) {

		Object obj = configProperties.get(key);
		if (obj == null) {
			throw new IllegalArgumentException("No value stored for key: " + key);
		}
		return Double.parseDouble(obj.toString());
	}

	public void setDecimal(String key, double value) {

		configProperties.put(key, value);
	}

	/**
	 * Boolean.valueOf is true only for "true" ignoring case, so a stored string such as "yes"
	 * reads as false rather than failing.
	 */
	public boolean getBoolean(String key) {

		Object obj = configProperties.get(key);
		if (obj == null) {
			throw new IllegalArgumentException("No value stored for key: " + key);
		}
		return Boolean.valueOf(obj.toString());
	}

	public void setBoolean(String key, boolean value) {

		configProperties.put(key, value);
	}

	/**
	 * Null when the key has no value.
	 */
	public Integer getAsInteger(String key) {

		Object obj = configProperties.get(key);
		// Unlike getInt, an absent key gives null, but an unparsable value still throws
		// NumberFormatException.
		return obj == null ? null : Integer.valueOf(obj.toString());
	}

	/**
	 * Null when the key has no value.
	 */
	public Boolean getAsBoolean(String key) {

		Object obj = configProperties.get(key);
		return obj == null ? null : Boolean.valueOf(obj.toString());
	}

	public void delete(String key) {

		configProperties.remove(key);
	}

	/**
	 * Returns the stored object unconverted, so its runtime type shows which setter put it there.
	 */
	public Object getValue(String key) {

		Object value = configProperties.get(key);

		if (value == null) {
			throw new IllegalArgumentException("No value stored for key: " + key);
		}

		return value;
	}

	public List<String> getKeys() {

		// Copies the key set into a new list, so changes to the returned list leave the map
		// untouched; order follows HashMap iteration.
		List<String> keyList = new ArrayList<String>();
		keyList.addAll(configProperties.keySet());
		return keyList;
	}

	/**
	 * Wrapping the text marks the entry as a password for code that checks its type; toString
	 * returns the same plain text, so string-based getters still read it.
	 */
	static class Password {

		private String plainText;

		public Password(String plainText) {

			super();
			this.plainText = plainText;
		}

		public String getPlainText() {

			return plainText;
		}

		public void setPlainText(String plainText) {

			this.plainText = plainText;
		}

		@Override
		public String toString() {

			return plainText;
		}
	}

}

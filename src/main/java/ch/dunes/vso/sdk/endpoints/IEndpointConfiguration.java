package ch.dunes.vso.sdk.endpoints;

import java.util.List;

/**
 * The stored settings of one plug-in endpoint (a host, a server...): typed values by key. The get
 * methods throw IllegalArgumentException for a key without value, the getAs methods return null.
 */
public interface IEndpointConfiguration {

	String getId();

	/**
	 * Changes each time the configuration is saved.
	 */
	String getVersion();

	/**
	 * The version of the plug-in that saved the configuration.
	 */
	String getPluginVersion();

	String getNativeId();

	List<String> getKeys();

	Object getValue(String key);

	void delete(String key);

	String getString(String key);

	void setString(String key, String value);

	/**
	 * Passwords are stored encrypted and given back in clear.
	 */
	String getPassword(String key);

	/**
	 * Takes the clear text; getPassword gives the same clear text back.
	 */
	void setPassword(String key, String plainText);

	/**
	 * Throws IllegalArgumentException when the key has no value.
	 */
	int getInt(String key);

	void setInt(String key, int value);

	long getLong(String key);

	void setLong(String key, long value);

	double getDecimal(String key);

	void setDecimal(String key, double value);

	boolean getBoolean(String key);

	void setBoolean(String key, boolean value);

	/**
	 * Null for a key without value, where getInt would throw IllegalArgumentException.
	 */
	Integer getAsInteger(String key);

	Boolean getAsBoolean(String key);
}

/*
 * Holds the Active Directory plugin settings in one java.util.Properties under fixed
 * "ch.dunes.vso.sdk.microsoft.*" keys, with typed getters and setters for the LDAP URL, base,
 * default domain and shared-session credentials. The string setters and setProperty go through
 * removeOrUpdate, so passing null deletes the key instead of storing it. putAll merges another set
 * into this one without clearing it, and getProperties hands out the backing object itself.
 */
package ch.dunes.common.plugin.config;

import java.util.Properties;

public class ActiveDirectoryConfiguration {

	/**
	 * This is the only store; every accessor reads or writes it directly, so changes made through
	 * getProperties() show up in the getters.
	 */
	private final Properties properties = new Properties();

	public ActiveDirectoryConfiguration() {
		super();
	}

	public String getLdapBase() {
		return properties.getProperty("ch.dunes.vso.sdk.microsoft.ldap-base");
	}

	public void setLdapBase(String ldapBase) {
		removeOrUpdate("ch.dunes.vso.sdk.microsoft.ldap-base", ldapBase);
	}

	public String getDefaultDomain() {
		return properties.getProperty("ch.dunes.vso.sdk.microsoft.default-domain");
	}

	public void setDefaultDomain(String defaultDomain) {
		removeOrUpdate("ch.dunes.vso.sdk.microsoft.default-domain", defaultDomain);
	}

	/**
	 * A missing key gives false, because Boolean.parseBoolean(null) is false; any text other than
	 * "true" (in any case) is also false.
	 */
	public boolean isUseSharedSession() {
		return Boolean.parseBoolean(properties.getProperty("ch.dunes.vso.sdk.microsoft.sharedsession"));
	}

	/**
	 * A primitive boolean always writes "true" or "false", so unlike the other setters this one
	 * never removes its key.
	 */
	public void setUseSharedSession(boolean useSharedSession) {
		properties.setProperty("ch.dunes.vso.sdk.microsoft.sharedsession", Boolean.toString(useSharedSession));
	}

	public String getSharedUserName() {
		return properties.getProperty("ch.dunes.vso.sdk.microsoft.sharedsession.user");
	}

	public void setSharedUserName(String sharedUserName) {
		removeOrUpdate("ch.dunes.vso.sdk.microsoft.sharedsession.user", sharedUserName);
	}

	public String getSharedUserPassword() {
		return properties.getProperty("ch.dunes.vso.sdk.microsoft.sharedsession.password");
	}

	public void setSharedUserPassword(String sharedUserPassword) {
		removeOrUpdate("ch.dunes.vso.sdk.microsoft.sharedsession.password", sharedUserPassword);
	}

	public String getLdapUrl() {
		return properties.getProperty("ch.dunes.vso.sdk.microsoft.ldap-url");
	}

	public void setLdapUrl(String ldapUrl) {
		removeOrUpdate("ch.dunes.vso.sdk.microsoft.ldap-url", ldapUrl);
	}

	public String getProperty(final String key) {
		return properties.getProperty(key);
	}

	public String getProperty(final String key, final String defaultValue) {
		return properties.getProperty(key, defaultValue);
	}

	public void setProperty(final String key, final String value) {
		removeOrUpdate(key, value);
	}

	/**
	 * Keys in the argument overwrite existing ones and keys only present here are kept; nothing is
	 * removed.
	 */
	public void putAll(Properties properties) {
		this.properties.putAll(properties);
	}

	public void reset() {
		properties.clear();
	}

	/**
	 * A null key is ignored because Properties, a Hashtable, rejects null keys and values; a null
	 * value removes the entry, e.g. setLdapUrl(null) makes getLdapUrl() return null.
	 */
	private void removeOrUpdate(String key, String value) {
		if (key == null)
			return;
		if (value == null) {
			properties.remove(key);
		} else {
			properties.setProperty(key, value);
		}
	}

	public boolean isEmpty() {
		return properties.isEmpty();
	}
	
	/**
	 * Returns the live backing object, not a copy.
	 */
	public Properties getProperties() {
		return properties;
	}

}

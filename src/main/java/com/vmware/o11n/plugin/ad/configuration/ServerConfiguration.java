package com.vmware.o11n.plugin.ad.configuration;

import java.util.Properties;

/**
 * Represent AD Server configuration
 * 
 */
public class ServerConfiguration {

    private String id;
    private String name;
    private String host;
    private int port;
    private String ldapBase;
    private boolean useSSL;
    private String defaultDomain;
    private boolean useSharedSession;
    private String sharedUserName;
    private String sharedSessionPassword;
    private boolean subDomainAutoConnect;
    private String dcNames;
    private boolean followReferrals;

    private final Properties customProperties;
    private Integer connectTimeoutMillis;

    public ServerConfiguration() {
        this.customProperties = new Properties();
    }

    /**
     * Copy constructor behind clone(); custom properties get their own Properties so edits on a
     * clone do not reach the source.
     */
    private ServerConfiguration(final ServerConfiguration src) {
        this.id = src.id;
        this.name = src.name;
        this.host = src.host;
        this.port = src.port;
        this.ldapBase = src.ldapBase;
        this.useSSL = src.useSSL;
        this.defaultDomain = src.defaultDomain;
        this.useSharedSession = src.useSharedSession;
        this.sharedUserName = src.sharedUserName;
        this.sharedSessionPassword = src.sharedSessionPassword;
        this.dcNames = src.dcNames;
        this.followReferrals = src.followReferrals;
        this.connectTimeoutMillis = src.connectTimeoutMillis;
        this.subDomainAutoConnect = src.subDomainAutoConnect;
        this.customProperties = new Properties();
        this.customProperties.putAll(src.customProperties);
    }

    public String getId() {
        return this.id;
    }

    public void setId(final String id) {
        this.id = id;
    }

    public String getName() {
        return this.name;
    }

    public void setName(final String name) {
        this.name = name;
    }

    /**
     * Gets the LDAP search base
     * 
     * @return the ldapBase
     */
    public String getLdapBase() {
        return this.ldapBase;
    }

    /**
     * @param ldapBase the ldapBase to set
     */
    public void setLdapBase(final String ldapBase) {
        this.ldapBase = ldapBase;
    }

    /**
     * @return the defaultDomain
     */
    public String getDefaultDomain() {
        return this.defaultDomain;
    }

    /**
     * @param defaultDomain the defaultDomain to set
     */
    public void setDefaultDomain(final String defaultDomain) {
        this.defaultDomain = defaultDomain;
    }

    /**
     * Gets whether a configured shared session is used
     * 
     * @return true if the configured credentials are used, false to use the provided user credentials (default)
     */
    public boolean getUseSharedSession() {
        return this.useSharedSession;
    }

    /**
     * Sets whether a configured shared session is used
     * 
     * @param useSharedSession true if the configured credentials are used, false to use the provided user credentials
     *            (default)
     */
    public void setUseSharedSession(final boolean useSharedSession) {
        this.useSharedSession = useSharedSession;
    }

    /**
     * @return the sharedUserName
     */
    public String getSharedUserName() {
        return this.sharedUserName;
    }

    /**
     * @param sharedUserName the sharedUserName to set
     */
    public void setSharedUserName(final String sharedUserName) {
        this.sharedUserName = sharedUserName;
    }

    /**
     * @return the sharedUserPassword
     */
    public String getSharedUserPassword() {
        return this.sharedSessionPassword;
    }

    /**
     * @param sharedUserPassword the sharedUserPassword to set
     */
    public void setSharedUserPassword(final String sharedUserPassword) {
        this.sharedSessionPassword = sharedUserPassword;
    }

    /**
     * Set whether SSL should be used. The port property must be set to change the port to connect to
     * 
     * @param useSSL If set to true, SSL is used
     */
    public void setUseSSL(final boolean useSSL) {
        this.useSSL = useSSL;
    }

    /**
     * Gets whether the TLS/SSL encryption is used for the transport of the LDAP protocol
     * 
     * @return true if TLS/SSL is used, otherwise false
     */
    public boolean getUseSSL() {
        return this.useSSL;
    }

    public void setPort(final int port) {
        this.port = port;
    }

    public int getPort() {
        return this.port;
    }

    public void setHost(final String host) {
        this.host = host;
    }

    public String getHost() {
        return this.host;
    }

    public String getDCNames() {
        return this.dcNames;
    }

    public void setDcNames(final String dcNames) {
        this.dcNames = dcNames;
    }

    public boolean getFollowReferrals() {
        return this.followReferrals;
    }

    public void setFollowReferrals(final boolean followReferral) {
        this.followReferrals = followReferral;
    }

    public Integer getConnectTimeoutMillis() {
        return this.connectTimeoutMillis;
    }

    public void setConnectTimeoutMillis(final Integer connectTimeoutMillis) {
        this.connectTimeoutMillis = connectTimeoutMillis;
    }

    /**
     * Gets the full ldap Url
     * 
     * @return the url built from scheme, host and port
     */
    public String getLdapUrl() {
        String url = (this.useSSL ? "ldaps" : "ldap") + "://" + this.host + ":" + this.port;
        return url;
    }

    /**
     * Gets the custom property or null if not defined
     * 
     * @param key property key
     * @return custom property value
     */
    public String getCustomProperty(final String key) {
        return this.customProperties.getProperty(key);
    }

    /**
     * Gets the custom property or default value
     * 
     * @param key property key
     * @param defaultValue default property value
     * @return custom property value or
     *         default property value if the property is not defined
     */
    public String getCustomProperty(final String key, final String defaultValue) {
        return this.customProperties.getProperty(key, defaultValue);
    }

    /**
     * Sets the custom property value.
     * If property key is null the method does nothing.
     * If the property value is null the method removes the key.
     * 
     * @param key property name.
     * @param value property value.
     */
    public void setCustomProperty(final String key, final String value) {
        removeOrUpdate(this.customProperties, key, value);
    }

    /**
     * @return true when no custom property is present
     */
    public boolean isEmpty() {
        return this.customProperties.isEmpty();
    }

    /**
     * Returns a copy built by the copy constructor, not by Object.clone.
     */
    @Override
    public ServerConfiguration clone() {
        return new ServerConfiguration(this);
    }

    /**
     * Safely removes or updates a property from/to a properties object
     * 
     * @param properties properties object;
     * @param key property key or null
     * @param value property value or null
     */
    private void removeOrUpdate(final Properties properties, final String key, final String value) {
        // A null key is ignored rather than passed on, since Properties rejects null keys and
        // values.
        if (key == null) {
            return;
        }

        if (value == null) {
            properties.remove(key);
        } else {
            properties.setProperty(key, value);
        }
    }

    /**
     * @return the subDomainAutoConnect
     */
    public boolean isSubDomainAutoConnect() {
        return this.subDomainAutoConnect;
    }

    /**
     * @param subDomainAutoConnect the subDomainAutoConnect to set
     */
    public void setSubDomainAutoConnect(final boolean subDomainAutoConnect) {
        this.subDomainAutoConnect = subDomainAutoConnect;
    }

    /**
     * Compares every field, including the shared password and custom properties; hashCode below
     * must use the same set of fields.
     */
    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        final ServerConfiguration that = (ServerConfiguration) o;

        if (this.port != that.port) {
            return false;
        }
        if (this.useSSL != that.useSSL) {
            return false;
        }
        if (this.useSharedSession != that.useSharedSession) {
            return false;
        }
        if (this.subDomainAutoConnect != that.subDomainAutoConnect) {
            return false;
        }
        if (this.followReferrals != that.followReferrals) {
            return false;
        }
        // Null-aware comparison: two null timeouts count as equal.
        if (this.connectTimeoutMillis != null ? !this.connectTimeoutMillis.equals(that.connectTimeoutMillis)
                : that.connectTimeoutMillis != null) {
            return false;
        }
        if (this.id != null ? !this.id.equals(that.id) : that.id != null) {
            return false;
        }
        if (this.name != null ? !this.name.equals(that.name) : that.name != null) {
            return false;
        }
        if (this.host != null ? !this.host.equals(that.host) : that.host != null) {
            return false;
        }
        if (this.ldapBase != null ? !this.ldapBase.equals(that.ldapBase) : that.ldapBase != null) {
            return false;
        }
        if (this.defaultDomain != null ? !this.defaultDomain.equals(that.defaultDomain) : that.defaultDomain != null) {
            return false;
        }
        if (this.sharedUserName != null ? !this.sharedUserName.equals(that.sharedUserName)
                : that.sharedUserName != null) {
            return false;
        }
        if (this.sharedSessionPassword != null ? !this.sharedSessionPassword.equals(that.sharedSessionPassword)
                : that.sharedSessionPassword != null) {
            return false;
        }
        if (this.dcNames != null ? !this.dcNames.equals(that.dcNames) : that.dcNames != null) {
            return false;
        }
        // customProperties is final and set in every constructor, so the null branch is never
        // taken.
        return this.customProperties != null ? this.customProperties.equals(that.customProperties)
                : that.customProperties == null;

    }

    /**
     * Mixes the same fields as equals with the usual 31 multiplier; booleans count as 1 or 0 and
     * null fields as 0.
     */
    @Override
    public int hashCode() {
        int result = this.id != null ? this.id.hashCode() : 0;
        result = 31 * result + (this.name != null ? this.name.hashCode() : 0);
        result = 31 * result + (this.host != null ? this.host.hashCode() : 0);
        result = 31 * result + this.port;
        result = 31 * result + (this.ldapBase != null ? this.ldapBase.hashCode() : 0);
        result = 31 * result + (this.useSSL ? 1 : 0);
        result = 31 * result + (this.defaultDomain != null ? this.defaultDomain.hashCode() : 0);
        result = 31 * result + (this.useSharedSession ? 1 : 0);
        result = 31 * result + (this.sharedUserName != null ? this.sharedUserName.hashCode() : 0);
        result = 31 * result + (this.sharedSessionPassword != null ? this.sharedSessionPassword.hashCode() : 0);
        result = 31 * result + (this.subDomainAutoConnect ? 1 : 0);
        result = 31 * result + (this.dcNames != null ? this.dcNames.hashCode() : 0);
        result = 31 * result + (this.followReferrals ? 1 : 0);
        result = 31 * result + (this.customProperties != null ? this.customProperties.hashCode() : 0);
        result = 31 * result + (this.connectTimeoutMillis != null ? this.connectTimeoutMillis.hashCode() : 0);
        return result;
    }
}

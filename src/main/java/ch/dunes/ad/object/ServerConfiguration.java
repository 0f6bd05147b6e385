/*
 * Holds the settings for reaching an LDAP directory server and converts them to and from the
 * plugin's ActiveDirectoryConfiguration. createActiveDirectoryConfiguration packs scheme, host and
 * port into one URL, keeps the base separate and encrypts the shared password.
 * fromActiveDirectoryConfiguration parses that URL back and decrypts the password, so this object
 * holds the password in plain form. The import-from-LDAP flag takes part in neither conversion.
 */
package ch.dunes.ad.object;

import ch.dunes.common.plugin.config.ActiveDirectoryConfiguration;
import ch.dunes.util.EncryptHelper;

import java.net.URI;
import java.net.URISyntaxException;

public class ServerConfiguration {
	
	private boolean importFromLdap;
	private String host;
	private int port;
	private String ldapBase;
	private boolean useSSL;
	private String defaultDomain;
	private boolean useSharedSession;
	private String sharedUserName;
	private String sharedUserPassword;
	
	public String getHost() {
		return host;
	}
	public void setHost(String host) {
		this.host = host;
	}
	public int getPort() {
		return port;
	}
	public void setPort(int port) {
		this.port = port;
	}
	public String getLdapBase() {
		return ldapBase;
	}
	public void setLdapBase(String ldapBase) {
		this.ldapBase = ldapBase;
	}
	public boolean isUseSSL() {
		return useSSL;
	}
	public void setUseSSL(boolean useSSL) {
		this.useSSL = useSSL;
	}
	public String getDefaultDomain() {
		return defaultDomain;
	}
	public void setDefaultDomain(String defaultDomain) {
		this.defaultDomain = defaultDomain;
	}
	public boolean isUseSharedSession() {
		return useSharedSession;
	}
	public void setUseSharedSession(boolean useSharedSession) {
		this.useSharedSession = useSharedSession;
	}
	public String getSharedUserName() {
		return sharedUserName;
	}
	public void setSharedUserName(String sharedUserName) {
		this.sharedUserName = sharedUserName;
	}
	public String getSharedUserPassword() {
		return sharedUserPassword;
	}
	public void setSharedUserPassword(String sharedUserPassword) {
		this.sharedUserPassword = sharedUserPassword;
	}
	/**
	 * @return whether to import from LDAP
	 */
	public boolean isImportFromLdap() {
		return importFromLdap;
	}
	/**
	 * @param copyFromLdap whether to import from LDAP
	 */
	public void setImportFromLdap(boolean copyFromLdap) {
		this.importFromLdap = copyFromLdap;
	}
	
	public String getUrl() {
		String url = 
			(this.isUseSSL() ? 
			"ldaps" : 
			"ldap") + "://" + host + ":"+ port + "/" + ldapBase;
			
		return url;		
	}

	public ActiveDirectoryConfiguration createActiveDirectoryConfiguration() {
		ActiveDirectoryConfiguration cfg = new ActiveDirectoryConfiguration();
		URI url;
		try {
			url = new URI (
					this.isUseSSL() ? 
					"ldaps" : 
					"ldap",
					null,
					this.host,
					this.port, 
					null, 
					null, 
					null);
		}
		catch (URISyntaxException e) {
			throw new RuntimeException("Configured Active Directory url is not valid.", e);
		}
		
		cfg.setLdapUrl(url.toString());
		cfg.setLdapBase(this.getLdapBase());
		cfg.setDefaultDomain(this.getDefaultDomain());
	
		cfg.setUseSharedSession(this.isUseSharedSession());
		
		// Name and password are copied only for shared sessions; otherwise they stay unset in the
		// result.
		if (this.isUseSharedSession()) {
			cfg.setSharedUserName(this.getSharedUserName());
			cfg.setSharedUserPassword(EncryptHelper.encrypt(this.getSharedUserPassword()));
		}
		
		return cfg;
	}
	
	public static ServerConfiguration fromActiveDirectoryConfiguration(ActiveDirectoryConfiguration config) {
		ServerConfiguration configuration = new ServerConfiguration();
		URI url;
		try {
			// If the stored URL has no port, getPort returns -1, and that value is stored as the
			// port.
			url = new URI(config.getLdapUrl());
		}
		catch (URISyntaxException e) {
			throw new RuntimeException("Configured Active Directory url is not valid - " + config.getLdapUrl());
		}
		
		configuration.setHost(url.getHost());
		configuration.setPort(url.getPort());
		
		// SSL is inferred from the scheme alone, ignoring case; any scheme other than ldaps means
		// plain LDAP.
		configuration.setUseSSL(url.getScheme().equalsIgnoreCase("ldaps"));
		configuration.setLdapBase(config.getLdapBase());
		configuration.setDefaultDomain(config.getDefaultDomain());
		
		configuration.setUseSharedSession(config.isUseSharedSession());
		// Name and password are read back whether or not shared sessions are enabled.
		configuration.setSharedUserName(config.getSharedUserName());
		configuration.setSharedUserPassword(EncryptHelper.decrypt(config.getSharedUserPassword()));
		
		return configuration;	
	}
}

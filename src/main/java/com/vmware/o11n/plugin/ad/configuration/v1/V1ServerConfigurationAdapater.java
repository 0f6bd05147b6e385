package com.vmware.o11n.plugin.ad.configuration.v1;

import ch.dunes.common.plugin.config.MSConfigurationAdaptor;
import ch.dunes.util.EncryptHelper;
import ch.dunes.vso.sdk.helper.SDKHelper;

import com.vmware.o11n.plugin.ad.configuration.ServerConfiguration;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utility to migrate v1 version of the configuration.
 */
public class V1ServerConfigurationAdapater {
	private static final String ADV1_PLUGIN_NAME = "AD";
	private static final Logger log = LoggerFactory.getLogger(V1ServerConfigurationAdapater.class);

	/**
	 * Check if configuraton v1 exists
	 * @return true if active directory is configured as in old plugin v1
	 */
	public boolean existsConfigurationV1() {
		String path = SDKHelper.getConfigurationPathForPluginName(ADV1_PLUGIN_NAME);
	
		// Only existence is checked; the file may still be empty or unreadable, which
		// migrateConfigurationV1 treats as nothing to migrate.
		if (!new File(path).exists()) {
			return false;
		}
		
		return true;
	}

	/**
	 * Migrate existing v1 configuration if exists.
	 * 
	 * @return plugin configuration, or null if there is nothing to migrate
	 */
	public ServerConfiguration migrateConfigurationV1() {
		Properties v1Cfg = null;
		
		// A read failure is logged and ends in a null return, just as an empty file does.
		try {
			v1Cfg = SDKHelper.loadPropertiesForPluginName(ADV1_PLUGIN_NAME);
		} catch(IOException e) {
			log.error("Unable to migrate Active Direcotyr configuration.");
		}
			
		if (null == v1Cfg || v1Cfg.isEmpty()) {
			return null;
		}

		ServerConfiguration cfg = new ServerConfiguration();
		
		{
			// A missing URL gives a null here, and new URI(null) throws NullPointerException
			// instead of the RuntimeException below.
			String ldapUrl = v1Cfg.getProperty("ch.dunes.vso.sdk.microsoft.ldap-url");
		
			URI url;
		
			try {
				url = new URI(ldapUrl);
			} catch (URISyntaxException e) {
				throw new RuntimeException(
					"Configured Active Directory url is not valid - " + ldapUrl);
			}
		
			// A URL without a scheme makes getScheme return null and this throws; any scheme other
			// than ldaps turns SSL off.
			boolean ssl = url.getScheme().equalsIgnoreCase("ldaps");
			// A URL without a port gets the standard LDAP or LDAPS port for its scheme, which goes
			// into both the name and the port field.
			int port = url.getPort();
			if (port == -1) {
				port = ssl ? MSConfigurationAdaptor.LDAP_SSL_PORT : MSConfigurationAdaptor.LDAP_DEFAULT_PORT;
			}
			cfg.setName(String.format("%s:%s (migrated)", url.getHost(), port));
			
			cfg.setHost(url.getHost());
			cfg.setPort(port);
			cfg.setUseSSL(ssl);
		}
	
		cfg.setLdapBase(v1Cfg.getProperty("ch.dunes.vso.sdk.microsoft.ldap-base"));
		cfg.setDefaultDomain(v1Cfg.getProperty("ch.dunes.vso.sdk.microsoft.default-domain"));
		cfg.setFollowReferrals(translateReferralMode(v1Cfg.getProperty("ch.dunes.vso.sdk.microsoft.referal-mode")));
		cfg.setDcNames(v1Cfg.getProperty("ch.dunes.vso.sdk.microsoft.ou.domaincontrollers.name"));
	
		{
			String sharedSessionn = v1Cfg.getProperty("ch.dunes.vso.sdk.microsoft.sharedsession");
		
			// Shared-session fields are copied only when the flag is present; Boolean.valueOf
			// reads anything but "true" in any case as false.
			if (sharedSessionn!=null && !sharedSessionn.isEmpty()) {
				cfg.setUseSharedSession(Boolean.valueOf(sharedSessionn));
				cfg.setSharedUserName(v1Cfg.getProperty("ch.dunes.vso.sdk.microsoft.sharedsession.user"));
			
				String sharedPassword = v1Cfg.getProperty("ch.dunes.vso.sdk.microsoft.sharedsession.password");
				// The stored password is encrypted and is decrypted before it is kept; an empty or
				// missing one is stored as is.
				if (sharedPassword != null && !sharedPassword.isEmpty()){
					sharedPassword = EncryptHelper.decrypt(sharedPassword);
				}
				cfg.setSharedUserPassword(sharedPassword);
			}
		}
	
		// Always turned on for migrated configurations, whatever the v1 file held.
		cfg.setSubDomainAutoConnect(true);
	
		return cfg;
	}

	/**
	 * Only "follow" maps to true; "ignore", "throw" and a missing value map to false, and any
	 * other text throws.
	 */
	private boolean translateReferralMode(String referralMode) {
		if (referralMode == null) {
			return false;
		}
		
		if (referralMode.equalsIgnoreCase("ignore")) {
			return false;
		}
		
		if (referralMode.equalsIgnoreCase("follow")) {
			return true;
		}
		
		if (referralMode.equalsIgnoreCase("throw")) {
			return false;
		}

		throw new IllegalArgumentException(
			"Unexpected value found for followReferralMode! Value " + referralMode
		);
	}

	/**
	 * Removes the v1 configuration file, or renames it with a ".migrated" suffix when a backup is requested.
	 */
	public static void removeV1Configuration(boolean createBackup) {
		String cfgFileName = SDKHelper.getConfigurationPathForPluginName(ADV1_PLUGIN_NAME);
		File file = new File(cfgFileName);
		
		// Skipped without notice when the path is not a writable regular file; results of renameTo
		// and delete are not checked.
		if (file.exists() && file.isFile() && file.canWrite()) {
			if (createBackup) {
				file.renameTo(new File(cfgFileName + ".migrated"));
			} else {
				file.delete();
			}
		}
	}
}

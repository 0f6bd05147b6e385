/*
 * Exposes Active Directory server configuration to scripts. updateConfiguration and reset act on
 * the shared ActiveDirectoryConfigurationManagerImpl instance. validateConfiguration only
 * test-connects with a candidate configuration, reports any failure as AdConnectionFailedException
 * and stores nothing.
 */
package ch.dunes.ad.object;

import ch.dunes.ad.ADException;
import ch.dunes.common.object.interfaces.ICredentials;
import ch.dunes.common.plugin.MSPluginFactory;
import ch.dunes.common.plugin.config.ActiveDirectoryConfiguration;
import ch.dunes.common.plugin.config.ActiveDirectoryConfigurationManagerImpl;
import ch.dunes.common.tools.AdConnectionFailedException;
import ch.dunes.common.tools.MSConnectionHelper;
import ch.dunes.vso.sdk.api.IPluginFactory;
import ch.dunes.vso.sdk.api.ScriptingFunction;

import java.io.IOException;
import java.util.Properties;

import javax.naming.AuthenticationException;
import javax.naming.NamingException;
import javax.naming.ldap.LdapContext;

public class ConfigurationManager {
	
	private MSPluginFactory factory;
	
	public ConfigurationManager(final MSPluginFactory factory) {
		this.factory = factory;
	}
	
	/**
	 * Specific factory method to satisfy scripting engine requirements
	 * 
	 * @param factory
	 *            script factory
	 * @return new instance of scripting singleton
	 */
	public static ConfigurationManager createScriptingSingleton(IPluginFactory factory) {
		return new ConfigurationManager((MSPluginFactory) factory);
	}
	
	@ScriptingFunction("Configure Active Directory server.")
	public void updateConfiguration(final ServerConfiguration newConfig) {
		
		// A null configuration is rejected before conversion, so the message always reads "Invalid
		// configuration null".
		if (newConfig == null) {
			throw new RuntimeException("Invalid configuration " + newConfig);
		}
		
		final ActiveDirectoryConfiguration adConfig = newConfig.createActiveDirectoryConfiguration();
		ActiveDirectoryConfigurationManagerImpl.Instance.updateConfiguration(adConfig);
	}
	
	@ScriptingFunction("Reset Active Directory server.")
	public void reset() {
		ActiveDirectoryConfigurationManagerImpl.Instance.reset();
	}
	
	@ScriptingFunction("Validate Active Directory configuration.")
	public void validateConfiguration(final ServerConfiguration newConfig) {
		if (newConfig == null) {
			throw new RuntimeException("Invalid configuration " + newConfig);
		}
		
		try {
			ActiveDirectoryConfiguration adConfig = newConfig.createActiveDirectoryConfiguration();			
			final Properties configProps = adConfig.getProperties();
			final ICredentials creds = factory.getADCredentials(adConfig);
			
			// Opens a test LDAP connection with the candidate's properties and credentials, then
			// builds the base OU from that context as a further check; the built OU is discarded.
			final LdapContext dirCtx = MSConnectionHelper.testLdapContextConection(configProps, creds);
			
			MSConnectionHelper.createBaseOU(adConfig.getProperties(), creds, dirCtx, null, null, null);
		}  catch (AuthenticationException e) {
			throw new AdConnectionFailedException("Connection failed." + e.getMessage(), e);
		} catch (NamingException e) {
			throw new AdConnectionFailedException("Connection failed." + e.getMessage(), e);
		} catch (IOException e) {
			throw new AdConnectionFailedException("Connection failed." + e.getMessage(), e);
		} catch (ADException e) {
			throw new AdConnectionFailedException("Invalid configuration: " + e.getMessage(), e);
		}	
	}

}

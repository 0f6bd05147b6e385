/*
 * Singleton that keeps SSH host settings in the platform's endpoint configuration service,
 * converting between SshHostConfiguration objects and key/value endpoint entries through the label
 * constants. setServiceRegistry must run first, because it looks up the service that every save,
 * load and delete uses. When that service reports no version, it imports each legacy XML
 * connection that has no matching stored entry. Failures are logged rather than thrown, and an
 * update is a delete followed by a save under the same id.
 */
package com.vmware.o11n.plugin.ssh.configuration;

import ch.dunes.plugin.ssh.config.xml.Connection;
import ch.dunes.plugin.ssh.config.xml.Connections;
import ch.dunes.plugin.ssh.config.xml.Identity;
import ch.dunes.vso.sdk.IServiceRegistry;
import ch.dunes.vso.sdk.endpoints.IEndpointConfiguration;
import ch.dunes.vso.sdk.endpoints.IEndpointConfigurationService;
import ch.dunes.vso.sdk.helper.SDKHelper;

import com.vmware.o11n.plugin.ssh.exceptions.SshPluginConfigurationException;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SshHostConfigurationManager {
    
    private static final Logger log = LoggerFactory.getLogger(SshHostConfigurationManager.class);

	/**
	 * Keys of the endpoint entry; both conversion methods read and write through them, so each
	 * field must use the same key on both sides.
	 */
	private static final String HOSTNAME_LABEL = "hostname";
	private static final String USERNAME_LABEL = "username";
	private static final String PORT_LABEL = "port";
	private static final String PASSWORD_LABEL = "password";
	private static final String PASSPHRASE_LABEL = "passphrase";
	private static final String PASSWORD_AUTHENTICATION_LABEL = "passwordAuthentication";
	private static final String CERIFICATE_PATH_LABEL = "certificatePath";
	private static final String ROOT_FOLDERS_LABEL = "rootFolders";
	private static final String ID_LABEL = "id";
	
	private IServiceRegistry registry = null;
	private IEndpointConfigurationService configurationService;
	
	/**
	 * The holder class is initialised on the first getInstance call, so the JVM creates the single
	 * instance lazily and only once, without explicit locking.
	 */
	private static class InstanceHolder {
        public static SshHostConfigurationManager instance =
            new SshHostConfigurationManager();
    }
	
	private SshHostConfigurationManager() {}
	
	public static SshHostConfigurationManager getInstance() {
        return InstanceHolder.instance;
    }
	
	/**
	 * Only the first registry is kept. The service lookup and any migration run only while
	 * configurationService is still null, and later calls return early. Being synchronized, two
	 * concurrent first calls cannot both migrate.
	 */
	public synchronized void setServiceRegistry(IServiceRegistry registry) {
		if (this.registry==null) {
		    this.registry = registry;
		}
		if(configurationService != null) {
		    return;
		}
        configurationService = (IEndpointConfigurationService) registry
				.getService("ch.dunes.vso.sdk.endpoints.IEndpointConfigurationService");
        try {
			// Migration runs only when the service reports no version. An IOException thrown
			// inside this block, including one from the migration, is logged below and not
			// rethrown.
			if (configurationService.getVersion() == null) {
				// Migrate old configurations
				migrateOldConfigurations();
			}
		} catch (IOException e) {
					log.error("Error getting configuration version", e);
		}
    }
	
	public IServiceRegistry getServiceRegistry() {
		return registry;
	}
	
	/**
	 * Reads the legacy XML file through the JAXB binding package. A missing file or a parse error
	 * both give an empty Connections, so migration then imports nothing.
	 */
	private Connections loadOldConfigurationsFromConfigFile() {
		String path = SDKHelper.getConfigurationPathForPluginName("SSH");

        // We load the connection objects:
		Connections connections;
		try {
			JAXBContext jc = JAXBContext
					.newInstance("ch.dunes.plugin.ssh.config.xml", getClass()
							.getClassLoader());

			Unmarshaller unmarshaller = jc.createUnmarshaller();
			// Resolve no DTDs or external entities from the configuration file
			XMLInputFactory inputFactory = XMLInputFactory.newInstance();
			inputFactory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
			inputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
			XMLStreamReader reader = inputFactory.createXMLStreamReader(new FileInputStream(path));
			connections = (Connections) unmarshaller
					.unmarshal(reader);
		} catch (FileNotFoundException e) {
			log.debug("loadConfiguration() --> Unable to find xml configuration file "
							+ "'" + path + "'");
			connections = new Connections();
		} catch (JAXBException | XMLStreamException e) {
			log.error("loadConfiguration() --> Unable to parse xml configuration file "
						+ "'" + path + "'" + ", error " + "'" + e.getMessage() + "'");

			connections = new Connections();
		}
		return connections;
	}
	
	/**
	 * Converts and then saves. A missing id or an IO failure is only logged, so callers cannot
	 * tell whether the entry was written.
	 */
	public void saveSshHostConfiguration(SshHostConfiguration sshHostConfig) {
	
		try {
			IEndpointConfiguration conf = migrateSshHostConfigurationToIEndpointConfiguration(sshHostConfig);
			configurationService.saveEndpointConfiguration(conf);
		} catch (IOException e) {
			log.error("Error while saving Ssh Host configuration!", e);
		} catch (SshPluginConfigurationException e) {
			log.error("Error while migrating Ssh Host configuration!", e);
		}
	}

	public void saveSshHostConfigurations(List<SshHostConfiguration> sshHostConfigs) {
		for (SshHostConfiguration sshHostConfig : sshHostConfigs) {
			saveSshHostConfiguration(sshHostConfig);
		}
	}
	
	public void deleteSshHostConfiguration(String id) {
	    if(id != null) {
		try {
		    configurationService.deleteEndpointConfiguration(id);
		} catch (IOException e) {
			log.error("Error while deleting Ssh Host Configuration!", e);
		}
	    }
	}
	
	public void deleteSshHostConfiguration(SshHostConfiguration sshHostConfig) {
	    if(sshHostConfig != null) {
		deleteSshHostConfiguration(sshHostConfig.getId());
	    }
	}
	
	/**
	 * The delete runs first and uses the same id as the save; if the save then fails, the old
	 * entry is already gone and only the log shows it.
	 */
	public void updateSshHostConfig(SshHostConfiguration sshHostConfig) {
		deleteSshHostConfiguration(sshHostConfig);
		saveSshHostConfiguration(sshHostConfig);
    }
	
	/**
	 * Returns null when no entry has this id or when reading fails.
	 */
	public SshHostConfiguration loadSshHostConfiguration(String id) {
		SshHostConfiguration sshHostConfig = null;
		
		try {
			IEndpointConfiguration conf = configurationService.getEndpointConfiguration(id);
			if (conf != null) {
				sshHostConfig = migrateIEndpointConfigurationToSshHostConfiguration(conf);
			}
		} catch (IOException e) {
			log.error("Error while attempting to retrieve a Ssh Host Configuration!", e);
		}
		
		return sshHostConfig;
	}
	
	/**
	 * Null entries from the service are skipped, and an IOException from the service yields an
	 * empty list.
	 */
	public List<SshHostConfiguration> loadSshHostConfigurations() {
		 List<SshHostConfiguration> sshHostConfigs = new ArrayList<SshHostConfiguration>();
		 
		 try {
			 for (IEndpointConfiguration conf : configurationService.getEndpointConfigurations()) {
				 if (conf != null) {
					 sshHostConfigs.add(migrateIEndpointConfigurationToSshHostConfiguration(conf));
				 }
			 }
		} catch (IOException e) {
			log.error("Error while attemting to retrieve Ssh Host Configurations!", e);
		}
		 
		return sshHostConfigs;
	}

	/**
	 * Imports each legacy connection that is not yet stored, giving it a new random id. A
	 * connection that fails to convert is logged and skipped while the rest continue.
	 */
	private void migrateOldConfigurations() throws IOException {
		Connections connections = loadOldConfigurationsFromConfigFile();
		for (Connection connection : connections.getConnection()) {
			if (!migrated(connection)) {
				try {
					SshHostConfiguration sshHostConfig = migrateOldConfigurationToSshHostConfiguration(connection);
					saveSshHostConfiguration(sshHostConfig);
				} catch (SshPluginConfigurationException e) {
					
					log.error("Could not migrate old configuration!", e);
				} 
			}
		}
	}
	
	/**
	 * Compares the connection's legacy id with the legacy-style id rebuilt from every stored
	 * entry, such as "root@h:22"; any match counts as already migrated. Every check converts all
	 * stored entries, and it runs once per legacy connection.
	 */
	private boolean migrated(Connection connection) throws IOException {
		String oldConnectionId = connection.getId();
		for (IEndpointConfiguration conf : configurationService.getEndpointConfigurations()) {
			String emulatedOldId = getOldId(conf);
			if (oldConnectionId != null && oldConnectionId.equals(emulatedOldId)) {
				return true;
			}
		}
		return false;
	}
	
	private String getOldId(IEndpointConfiguration conf) {
		SshHostConfiguration sshHostConfig = migrateIEndpointConfigurationToSshHostConfiguration(conf);
		String oldId = ConfigurationHelper.getOldId(sshHostConfig);
		return oldId;
	}
	
	
	private SshHostConfiguration migrateOldConfigurationToSshHostConfiguration(
			Connection connection) throws SshPluginConfigurationException {
		try {
			SshHostConfiguration sshHostConfig = new SshHostConfiguration();
			
			// A fresh UUID replaces the legacy id, which is why migrated() matches on rebuilt
			// legacy ids rather than on the stored id.
			sshHostConfig.setId(ConfigurationHelper.generateRandomId());
			sshHostConfig.setHostname(connection.getHostName());
			sshHostConfig.setPort(connection.getPort());
			// If getRootFolders() returns null, the dereference throws and the catch below wraps
			// it in a SshPluginConfigurationException.
			sshHostConfig.setRootFolders(ConfigurationHelper
					.migrateFolderListToStringList(connection.getRootFolders()
							.getRootFolder()));
			
			// A standard identity takes precedence over a certificate when both are present. The
			// unused credential fields are set to empty strings rather than left null.
			if (connection.getIdentity() != null
					&& connection.getIdentity().getStandard() != null) {
				sshHostConfig.setPasswordAuthentication(true);
				
				Identity.Standard standard = connection.getIdentity()
						.getStandard();
				sshHostConfig.setPassword(standard.getPassword());
				sshHostConfig.setUsername(standard.getUserName());
				
				// there is no need to store this properties.
				// preparing the DTO for password authentication
				sshHostConfig.setPassphrase("");
				sshHostConfig.setCertificatePath("");
			} else if (connection.getIdentity() != null
					&& connection.getIdentity().getCertificate() != null) {
				sshHostConfig.setPasswordAuthentication(false);

				Identity.Certificate cert = connection.getIdentity()
						.getCertificate();
				sshHostConfig.setUsername(cert.getUserName());
				sshHostConfig.setPassphrase(cert.getPassphrase());
				sshHostConfig.setCertificatePath(cert.getCertificatePath());

				// there is no need to store this property.
				// preparing the DTO for certificate authentication
				sshHostConfig.setPassword("");
			} else {
				// This exception is itself caught by the catch below and rewrapped with the
				// generic message, which keeps this one as its cause.
				String errorMessage = "Could not migrate old configuration "
						+ "due to missing credentails properties!" 
						+ " Old config id: '" + connection.getId();
				throw new SshPluginConfigurationException(errorMessage);
			}
			return sshHostConfig;
		} catch (Exception e) {
			String errorMessage = "Could not migrate old configuration "
					+ "due to Unexpected exception.";
			if (connection == null) {
				errorMessage += " Connection object is 'null'.";
			} else if (connection.getId() != null) {
				errorMessage += (" Old configuration id '" + connection.getId() + "'");
			}
			throw new SshPluginConfigurationException(errorMessage , e);
		}
	}
	
	/**
	 * Maps each labelled entry value back to a field; the root folder string is split on the
	 * shared delimiter.
	 */
	private SshHostConfiguration migrateIEndpointConfigurationToSshHostConfiguration(
			IEndpointConfiguration conf) {
		SshHostConfiguration sshHostConfig = new SshHostConfiguration();

		sshHostConfig.setHostname(conf.getString(HOSTNAME_LABEL));
		sshHostConfig.setUsername(conf.getString(USERNAME_LABEL));
		sshHostConfig.setPort(conf.getAsInteger(PORT_LABEL));
		sshHostConfig.setPasswordAuthentication(conf
				.getAsBoolean(PASSWORD_AUTHENTICATION_LABEL));
		sshHostConfig.setPassword(conf.getPassword(PASSWORD_LABEL));
		sshHostConfig.setPassphrase(conf.getPassword(PASSPHRASE_LABEL));
		sshHostConfig.setCertificatePath(conf.getString(CERIFICATE_PATH_LABEL));
		sshHostConfig.setId(conf.getString(ID_LABEL));
		sshHostConfig.setRootFolders(ConfigurationHelper
				.decodeRootFolders(conf.getString(ROOT_FOLDERS_LABEL)));

		return sshHostConfig;
	}

	private IEndpointConfiguration migrateSshHostConfigurationToIEndpointConfiguration(
			SshHostConfiguration sshHostConfig) throws IOException, SshPluginConfigurationException {

		// A null or empty id is rejected before any entry is created, because the service creates
		// the entry under that id.
		if (sshHostConfig.getId()==null || sshHostConfig.getId().isEmpty() ) {
			throw new SshPluginConfigurationException("The Ssh Host Configuration does not have id!");
		}
		
		IEndpointConfiguration conf = configurationService
				.newEndpointConfiguration(sshHostConfig.getId());

		conf.setString(HOSTNAME_LABEL, sshHostConfig.getHostname());
		conf.setString(USERNAME_LABEL, sshHostConfig.getUsername());
		conf.setInt(PORT_LABEL, sshHostConfig.getPort());
		conf.setBoolean(PASSWORD_AUTHENTICATION_LABEL,
				sshHostConfig.isPasswordAuthentication());
		conf.setPassword(PASSWORD_LABEL, sshHostConfig.getPassword());
		conf.setPassword(PASSPHRASE_LABEL, sshHostConfig.getPassphrase());
		conf.setString(CERIFICATE_PATH_LABEL, sshHostConfig.getCertificatePath());
		conf.setString(ID_LABEL, sshHostConfig.getId());
		// The folder list is stored as one delimited string, the counterpart of decodeRootFolders
		// on the read path.
		conf.setString(ROOT_FOLDERS_LABEL, ConfigurationHelper.encodeRootFolders(
				sshHostConfig.getRootFolders()));
		
		return conf;
	}
}

package com.vmware.o11n.plugin.ssh.model;

import ch.dunes.vso.sdk.api.IPluginFactory;

import com.vmware.o11n.plugin.ssh.configuration.ConfigurationHelper;
import com.vmware.o11n.plugin.ssh.configuration.SshHostConfiguration;
import com.vmware.o11n.plugin.ssh.configuration.SshHostConfigurationManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * SshHostManager is the entry point from the Orchestrator inventory system to the SshHost and
 * RootFolder manager. It is responsible for loading configurations data using 
 * SshHostConfigurationManager and instantiate SshHosts.
 *
 */
public class SshHostManager {

  private static final Logger log = LoggerFactory.getLogger(SshHostManager.class);

  /**
   * Only drives which listener calls notifyListeners makes; ADDED does not map to a listener
   * method named for additions.
   */
  private enum NotificationType { ADDED, DELETED, UPDATED }

  /**
   * A copy-on-write set lets listeners be added or removed while a notification loop is running,
   * with no ConcurrentModificationException. Duplicate registrations are ignored.
   */
  private final Set<ISshConfigurationNotificationListener> listeners = 
      new CopyOnWriteArraySet<ISshConfigurationNotificationListener>();
  
  /**
   * Singleton pattern implementation using holder class 
   */
  private static class InstanceHolder {
    /**
     * The holder class is loaded only on first access, so the instance is created lazily and once,
     * with the JVM's class-initialisation guarantees.
     */
    public static SshHostManager instance = new SshHostManager();
  }

  /**
   * Hides the constructor for the class
   */
  private SshHostManager() {
  }
  
  /**
   * Gets the instance of the singleton
   * 
   * @return the instance of the singleton. 
   */
  public static SshHostManager getInstance() {
    return InstanceHolder.instance;
  }
  /**
   * Used by orchestrator to create the singleton scripting object pool.
   */
  public static SshHostManager createScriptingSingleton(IPluginFactory pluginFactory) {
    // The plugin factory is ignored; every caller gets the same shared instance.
    return SshHostManager.getInstance();
  }

  /**
   * Adds a new SshHost with the configuration specified and returns it. 
   * 
   * @param config the configuration to be added
   * 
   * @return An SshHost with the configuration provided
   * @throw IllegalArgumentException if the configuration is not valid.
   */
  public SshHost addSshHost(SshHostConfiguration config) {
    SshHost sshHost = null;
    // Validation runs before any state is built, so an invalid config throws without saving or
    // notifying anything.
    validateSshHostConfiguration(config);

    // Generate a random ID
    SshHostConfiguration currentConfig = new SshHostConfiguration();
    // The caller's id is never used; every added host gets a freshly generated id.
    currentConfig.setId(ConfigurationHelper.generateRandomId());

    // Update all the state
    updateSshHostConfiguration(currentConfig, config);

    // Save the new configuration
    SshHostConfigurationManager.getInstance().saveSshHostConfiguration(currentConfig);

    // Wraps the saved copy rather than the caller's config, so the returned host carries the
    // generated id.
    sshHost = new SshHost(currentConfig);
    log.debug("New Ssh Host added to the configuration: '" + currentConfig + "'");

    // notify for created sshHost
    notifyListeners(currentConfig.getId(), NotificationType.ADDED);
    return sshHost;
  }

  /**
   * Removes the SshHost models provided for deletion.
   * 
   * @param host the host to be removed
   */
  public void removeSshHost(SshHost host) {
    // Only the host itself is checked. The id is passed to the store as it is.
    if (host == null) {
      throw new IllegalArgumentException("The host provided for deletion must not be null!");
    }
    String id = host.getId();
    // Delete the configuration of SshHost
    SshHostConfigurationManager.getInstance().deleteSshHostConfiguration(id);

    log.debug("Ssh Host deleted from the configuration: '" + id + "'");

    // notify for the deleted sshHost
    notifyListeners(id, NotificationType.DELETED);
  }
  
  /**
   * Updates the specified SshHost using the configurations provided in the sourceConfig
   * 
   * @param sshHost
   *            The SshHost to be updated
   * @param sourceConfig
   *            The configuration of the new SshHost
   * @return An SshHost with the updated configurations.
   *
   * @throw IllegalArgumentException if the configuration is not valid.
   */
  public SshHost updateSshHost(SshHost sshHost, SshHostConfiguration sourceConfig) {
    if (sshHost == null) {
      throw new IllegalArgumentException("The Ssh Host provided for update must not be empty!");
    }
    if (sourceConfig == null) {
      throw new IllegalArgumentException("The configuration provided for update must not be empty!");
    }

    // Validate configuration
    SshHost updatedSshHost = null;
    // Validation comes before the copy, because the copy writes straight into the host's live
    // configuration object. Failing after a partial copy would leave the host half updated.
    validateSshHostConfiguration(sourceConfig);
   
    // Update all the state
    SshHostConfiguration currentConfig = sshHost.getSshHostConfiguration();
    // Mutates the configuration object held by sshHost, so the passed-in host also shows the new
    // values even before it is stored.
    updateSshHostConfiguration(currentConfig, sourceConfig);

    // Store it
    SshHostConfigurationManager.getInstance().updateSshHostConfig(currentConfig);
    
    // A new wrapper around the same configuration object; both the old and new SshHost see
    // identical state.
    updatedSshHost = new SshHost(currentConfig);
    log.debug("Ssh Host was updated: '" + currentConfig + "'");

    // notify for updated sshHost
    notifyListeners(currentConfig.getId(), NotificationType.UPDATED);
    return updatedSshHost;
  }

  /**
   * Updates the updatedConfig properties (Hostname, Username, Port, RootFolders and
   * authentication data) using the values provided from the sourceConfig
   * 
   * @param updatedConfig the result configuration to be updated
   * @param sourceConfig  the source configuration to be used
   */
  private void updateSshHostConfiguration(SshHostConfiguration updatedConfig, 
      SshHostConfiguration sourceConfig) {

    // Update the properties of the configuration
    updatedConfig.setHostname(sourceConfig.getHostname());
    updatedConfig.setUsername(sourceConfig.getUsername());
    updatedConfig.setPort(sourceConfig.getPort());
    // Stored root folders are trimmed and null-free. validateRootFolders already rejects nulls, so
    // only the trimming has an effect here.
    updatedConfig.setRootFolders(trimRootFolders(sourceConfig.getRootFolders()));
    // Setup the Authentication method
    updatedConfig.setPasswordAuthentication(sourceConfig.isPasswordAuthentication());
    // Update the Password or Certificate on the configuration depending on the selected
    // authentication method
    if (sourceConfig.isPasswordAuthentication()) {
      // Only the credential for the chosen method is kept. The other fields are set to empty
      // strings, so switching methods drops the old secret.
      updatedConfig.setPassword(sourceConfig.getPassword());
      updatedConfig.setCertificatePath("");
      updatedConfig.setPassphrase("");
    } else {
      updatedConfig.setPassword("");
      updatedConfig.setCertificatePath(sourceConfig.getCertificatePath());
      updatedConfig.setPassphrase(sourceConfig.getPassphrase());
    }
  }

  /**
   * Verifies if the provided SshHostConfiguration contain valid values.
   * 
   * @param config --
   *            The SshHostConfiguration to verify
   */
  private void validateSshHostConfiguration(SshHostConfiguration config) {
    if (config == null) {
      throw new IllegalArgumentException("The Ssh Host Comfiguration must not be null!");
    }

    assertNotNullOrEmpty(config.getHostname(), "The hostname must not be null or empty!");
    assertNotNullOrEmpty(config.getUsername(), "The username must not be null or empty!");
    // The range is inclusive and allows 0.
    assertPort(config.getPort(), "The port must be between 0 and 65535!");

    if (config.isPasswordAuthentication()) {
      assertNotNullOrEmpty(config.getPassword(), "The password must not be null or empty!");
    } else {
      // Key authentication requires both a passphrase and a certificate path; an empty passphrase
      // is rejected.
      assertNotNullOrEmpty(config.getPassphrase(), "The passphrase must not be null or empty!");
      assertNotNullOrEmpty(config.getCertificatePath(),
        "The certification path must not be null or empty!");
    }
    // An empty list is allowed; only a null list or a null element throws.
    validateRootFolders(config.getRootFolders());
  }

  /**
   * Verifies if the provided value is not null or empty.
   * 
   * @param value --
   *            The value to verify
   * @param exceptionMessage --
   *            A message to describe why the value is null or empty
   */
  private void assertNotNullOrEmpty(String value, String exceptionMessage) {
    if (value == null || value.isEmpty()) {
      throw new IllegalArgumentException(exceptionMessage);
    }
  }

  /**
   * Verifies if the provided value is valid port number (between 0 and 65535).
   * 
   * @param value
   *            -- The value to verify
   * @param exceptionMessage
   *            -- A message to describe why the value is not a valid port number
   */
  private void assertPort(int value, String exceptionMessage) {
    // Example: 65535 passes and 65536 throws, as does -1.
    if (value < 0 || value > 65535) {
      throw new IllegalArgumentException(exceptionMessage);
    }
  }

  private void validateRootFolders(List<String> rootFolders) {
    // Make sure that the root folders are not null
    if (rootFolders == null) {
      throw new IllegalArgumentException("The RootFolders must not be null!");
    }
    // Go through each Root Folder in the list.
    for (String rootFolder : rootFolders) {
      if (rootFolder == null) {
        throw new IllegalArgumentException("The Root Folders must not contain 'null' elements.");
      }
    }
  }
  
  /**
   * Adds a new ISshConfigurationNotificationListener to the manager.
   * 
   * @param listener
   *           -- The listener to add.
   */
  public void addListener(ISshConfigurationNotificationListener listener) {
     this.listeners.add(listener);
  }
  
  /**
   * Removes a ISshConfigurationNotificationListener from the manager
   * @param listener -- The listener to remove .
   */
  public void removeListener(ISshConfigurationNotificationListener listener) {
    this.listeners.remove(listener);
  }

  /**
   * Notifies the registered listeners for host changed.
   * 
   * @param configurationId
   *            -- The id of the configuration that appeared to change/delete
   * 
   * @param notificationType --
   *            A description of the type of change for the configuration (add/deleted/updated)
   */
  private void notifyListeners(String configurationId, NotificationType notificationType) {
    for (ISshConfigurationNotificationListener listener : listeners) {
      // Additions invalidate the "RootFinder" element, not a "Host" element, with the new host's
      // id.
      if (NotificationType.ADDED.equals(notificationType)) {// notify for added
        listener.notifyElementInvalidate("RootFinder", configurationId);
      } else if (NotificationType.UPDATED.equals(notificationType)) {
        // notify to invalidate the updated ssh host
        listener.notifyElementUpdated("Host", configurationId);
        // Updates send both an update and an invalidate for the same element, in that order.
        listener.notifyElementInvalidate("Host", configurationId);
      } else if (NotificationType.DELETED.equals(notificationType)) {
        listener.notifyElementDeleted("Host", configurationId);
      }
    }
  }    
  
  /**
   * Gets SshHost using a provided id using the configuration saved in the persistence storage
   * 
   * @param id --
   * @return An SshHost using configuration associated with the provided id. Null if the operation
   *         could not load a configuration with the specified id.
   */
  public SshHost getSshHost(String id) {
    // A null or empty id throws, while an unknown id returns null, so callers must handle both
    // outcomes.
    assertNotNullOrEmpty(id, "The id must not be null or empty!");

    // Load the Configuration.
    SshHostConfiguration config = SshHostConfigurationManager.getInstance().loadSshHostConfiguration(id);

    SshHost sshHost = null;
    if (config != null) {
      sshHost = new SshHost(config);
    } else {
      log.debug("A Ssh Host with the specified id '" + id + "' does not exist!");
    }
    return sshHost;
  }

  /**
   * Retrieves the list of SSH Host Models for all of the defined SSH Hosts configurations.
   * 
   * @return A list of SSH Host Models.
   */
  public List<SshHost> getSshHosts() {
    // Get all the configurations.
    List<SshHostConfiguration> configs 
      = SshHostConfigurationManager.getInstance().loadSshHostConfigurations();

    // Create models based on the configurations.
    List<SshHost> sshHosts = new ArrayList<SshHost>();

    // Null entries from the store are logged and skipped, so the result can be shorter than the
    // stored list.
    for (SshHostConfiguration config : configs) {
      if (config != null) {
        SshHost sshHost = new SshHost(config);
        sshHosts.add(sshHost);
      } else {
        log.debug("Unexpected Error while loading all Ssh Hosts! "
            + "There was a null Ssh Host Configuration!");
      }
    }
    return sshHosts;
  }

  /**
   * Adds the trimmed rootFolder to the root folders of the SSH Host Configuration in the
   * Configuration Store using the id of the sshHost provided. On success, notification to the
   * listeners is made to update the state for the changed host.
   * 
   * @param rootFolder   The path to be added as a root folder
   * @param sshHost The SshHost to update.
   * @return Updated SshHost with the new configuration saved in the configuration
   *         persistence storage. Null - if the operation failed.
   */
  public SshHost addRootFolderToHost(SshHost sshHost, String rootFolder) {
    if (sshHost == null) {
      throw new IllegalArgumentException("The SSH Host provided must not be null!");
    }

    // Stays null when rootFolder is null or the id is not in the store. Callers must not treat
    // null as an error thrown.
    SshHost updatedSshHost = null;
    // A null folder is a silent no-op that returns null without loading, saving or notifying.
    if (rootFolder != null) {
      // Gets the SSH Host Configuration corresponding to the id.
      SshHostConfiguration config = SshHostConfigurationManager.getInstance()
          .loadSshHostConfiguration(sshHost.getId());
      if (config != null) {
        // Trimming here matches the trimming done in updateSshHostConfiguration, so stored entries
        // stay comparable.
        rootFolder = rootFolder.trim();
        // Add it
        List<String> rootFolders = config.getRootFolders();
        // Duplicates are not checked; adding an existing folder stores it twice. Also, a
        // whitespace-only input becomes an empty entry.
        rootFolders.add(rootFolder);
        config.setRootFolders(rootFolders);
        // Store it
        SshHostConfigurationManager.getInstance().updateSshHostConfig(config);

        // Update the state
        updatedSshHost = getSshHost(config.getId());

        // Notify for update
        notifyListeners(config.getId(), NotificationType.UPDATED);
      } else {
        log.info("Add Root Folder operation did not update the SSH Host because "
            + "there is no SSH Host with the specified id '" + sshHost.getId()
            + "' in the configurations store!");
      }
    }

    return updatedSshHost;
  }

  /**
   * Removes the trimmed rootFolder from the root folders of the SSH Host Configuration in the
   * Configuration Store using the id of the SSH Host provided.
   * 
   * On success, notification to the listeners is made to update the state
   * for the changed host.
   * 
   * @param rootFolder   The path to be remove from the root folders
   * @param sshHost  The SshHost to remove the root folder from.
   * @return Updated SshHost with the new configuration saved in the configuration
   *         persistence storage. Null - if the operation failed.
   */
  public SshHost removeRootFolderFromHost(SshHost sshHost, String rootFolder) {
    if (sshHost == null) {
      throw new IllegalArgumentException("The SSH Host provided must not be null!");
    }

    SshHost updatedSshHost = null;
    if (rootFolder != null) {
      // Gets the Ssh Host Configuration corresponding to the id.
      SshHostConfiguration config = SshHostConfigurationManager.getInstance()
          .loadSshHostConfiguration(sshHost.getId());
      if (config != null) {
        // The input is trimmed before removal, so " /x " removes the stored "/x".
        rootFolder = rootFolder.trim();
        // Remove the rootFolder
        List<String> rootFolders = config.getRootFolders();
        // List.remove(Object) drops only the first match, so one copy of a duplicated folder
        // stays. A folder that is not present still gets a save, a reload and an update
        // notification.
        rootFolders.remove(rootFolder);
        config.setRootFolders(rootFolders);
        // Store it
        SshHostConfigurationManager.getInstance().updateSshHostConfig(config);

        // Update the state
        updatedSshHost = getSshHost(config.getId());

        // Notify for update
        notifyListeners(config.getId(), NotificationType.UPDATED);
      } else {
        log.info("Remove Root Folder operation did not update the SSH Host because "
            + "there is no SSH Host with the specified id '" + sshHost.getId()
            + "' in the configurations store!");
      }
    }

    return updatedSshHost;
  }

  /**
   * Remove lead and trailing spaces from the root folders, skipping null entries
   * @param rootFolders --
   */
  private List<String> trimRootFolders(List<String> rootFolders) {
    // Builds a new list, so the source configuration's list is never shared with the updated
    // configuration.
    List<String> trimmed = new ArrayList<String>();
    // A null list throws a NullPointerException here; callers validate first to avoid that.
    for (String rootFolder : rootFolders) {
      if (rootFolder != null) {
        String trim = rootFolder.trim();
        trimmed.add(trim);
      }
    }
    return trimmed;
  }

}

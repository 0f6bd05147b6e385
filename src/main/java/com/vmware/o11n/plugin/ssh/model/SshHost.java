package com.vmware.o11n.plugin.ssh.model;

import com.vmware.o11n.plugin.ssh.configuration.ConfigurationHelper;
import com.vmware.o11n.plugin.ssh.configuration.SshHostConfiguration;

import java.util.List;

/**
 * SshHost represents communication endpoint with remote host (ex. Linux based) which can be
 * scripted. An SshHost (a wrap of SshHostConfiguration) is used mainly to expose the
 * configuration data to the scripting side.
 */
public class SshHost {

   /**
    * Holds the wrapped configuration object itself, so changes made to it later through the
    * manager are seen by this host.
    */
   private SshHostConfiguration config;

   /**
    * Constructs the class with the provided SshHostConfiguration
    *
    * @param config
    *           -- SshHostConfiguration
    */
   public SshHost(SshHostConfiguration config) {
      // No null check here; every getter below dereferences config, so a null configuration fails
      // on the first call.
      this.config = config;
   }

   /**
    * Gets the configuration
    *
    * @return the configuration
    */
   public SshHostConfiguration getSshHostConfiguration() {
      return this.config;
   }

   /**
    * Gets the identifier associated with the configuration
    *
    * @return the identifier of the configuration
    */
   public String getId() {
      return this.config.getId();
   }

   /**
    * Gets the hostname associated with the configuration
    *
    * @return the hostname or IP of the host
    */
   public String getHostname() {
      return this.config.getHostname();
   }

   /**
    * Gets the username associated with the configuration
    *
    * @return the username for the host
    */
   public String getUsername() {
      return this.config.getUsername();
   }

   /**
    * Gets the port associated with the configuration
    *
    * @return the port of the host
    */
   public int getPort() {
      return this.config.getPort();
   }

   /**
    * Gets the root folders associated with the configuration
    *
    * @return the root folders of the host
    */
   public List<String> getRootFolders() {
      // Returns whatever list the configuration holds, so callers should not assume it is a copy.
      return this.config.getRootFolders();
   }

   /**
    * Gets a display name associated with the configuration
    *
    * @return the display name of the host
    */
   public String getDisplayName() {
      // The display name comes from ConfigurationHelper.getOldId rather than from the id or
      // hostname, so it can differ from getId().
      return ConfigurationHelper.getOldId(this.config);
   }

}

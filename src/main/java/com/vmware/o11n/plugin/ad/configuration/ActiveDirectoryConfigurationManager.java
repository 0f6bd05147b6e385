package com.vmware.o11n.plugin.ad.configuration;

import java.util.Collection;

/**
 * Access to stored Active Directory server configurations and plugin-wide options.
 */
public interface ActiveDirectoryConfigurationManager {

	/**
	 * Deletes the current default configuration.
	 */
	@Deprecated
	void reset();

	/**
	 * Get default server.
	 *
	 * @return Ad server configuration.
	 */
	ServerConfiguration getConfiguration();

	/**
	 * Get server with id.
	 *
	 * @param cfgId Configuration id.
	 *
	 * @return Ad server configuration.
	 */
	ServerConfiguration getConfiguration(String cfgId);

	/**
	 * Return all configured servers.
	 *
	 * @return Active directory configuration.
	 */
	Collection<ServerConfiguration> findAll();

	/**
	 * Return all hosts configurations.
	 * @return Collection of server configurations.
	 */
	Collection<ServerConfiguration> getConfigurations();

	/**
	 * Delete configuration.
	 *
	 * @param cfgId Configuration id to delete.
	 */
	void deleteConfiguration(String cfgId);

	/**
	 * Save configuration
	 *
	 * @param newConfiguration Configuration to save.
	 *
	 * @return Configuration id.
	 */
	String saveConfiguration(ServerConfiguration newConfiguration);

	/**
	 * Save configuration as the default configuration.
	 *
	 * @deprecated DONT USE THIS METHOD UNLESS NECESSARY
	 *
	 * @param newConfiguration Configuration to save.
	 *
	 * @return Configuration id.
	 */
	@Deprecated
	String saveDefaultConfiguration(ServerConfiguration newConfiguration);

	/**
	 * Moves a stored V1-format configuration into the current store, if one exists.
	 */
	void migrateConfigurationV1();

	/**
	 * Refreshes the cached configurations when the stored version differs.
	 */
	void reload();

	/**
	 * Options as of the last load; may be stale until the next reload.
	 */
	PluginOptions getPluginOptions();

	/**
	 * Persists options and then reloads, so a changed default server takes effect.
	 */
	void savePluginOptions(PluginOptions opt);

}

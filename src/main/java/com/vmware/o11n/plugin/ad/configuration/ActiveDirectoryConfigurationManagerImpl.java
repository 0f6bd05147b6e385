/*
 * Caches Active Directory server configurations and plugin options read through a
 * HostConfigurationPersister. It reloads them whenever the persister reports a version other than
 * the one last loaded. Reads reload first, and writes go to the persister before a reload brings
 * the cache in line. A reload compares stored configurations with the cache by id and tells the
 * optional listener about each one created, changed or deleted. setPersister must be called before
 * any method that reloads.
 */
package com.vmware.o11n.plugin.ad.configuration;

import com.vmware.o11n.plugin.ad.configuration.v1.V1ServerConfigurationAdapater;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Configuration manager. Load all configurations from engine and hold them.
 * Reload configurations if their version in the engine changed. Otherwise
 * return cached configurations.
 */
@SuppressWarnings("restriction")
public class ActiveDirectoryConfigurationManagerImpl implements
		ActiveDirectoryConfigurationManager {

	protected static final Logger log = LoggerFactory
			.getLogger(ActiveDirectoryConfigurationManagerImpl.class);

	/**
	 * Single shared instance, since the constructor is private.
	 */
	public static final ActiveDirectoryConfigurationManagerImpl Instance = new ActiveDirectoryConfigurationManagerImpl();

	private IActiveDirectoryConfigurationListener listener;

	private HostConfigurationPersister persister;

	private PluginOptions pluginOptions;

	/**
	 * Cache keyed by configuration id and kept in step with storage by loadEndpointConfiguration.
	 */
	private Map<String, ServerConfiguration> hostConfigs = new HashMap<String, ServerConfiguration>();

	/**
	 * Persister version of the last successful load, or null before one succeeds.
	 */
	private String version;

	// == initialization ==
	private ActiveDirectoryConfigurationManagerImpl() {
	}

	@Override
	public synchronized ServerConfiguration getConfiguration() {
		// configuration need to be reloaded
		reload();
		// A null default id, or one that is not in the cache, yields null.
		return (getDefaultConfigurationId() != null) ? this.hostConfigs.get(getDefaultConfigurationId()) : null;
	}

	@Override
	public synchronized Collection<ServerConfiguration> findAll() {
		reload();
		// Returns a copy, unlike getConfigurations, which returns the map's live view that later
		// reloads will change.
		return new ArrayList<ServerConfiguration>(hostConfigs.values());
	}

	@Override
	public synchronized ServerConfiguration getConfiguration(String cfgId) {
		if (cfgId == null) {
			return getConfiguration();
		}
		reload();
		return hostConfigs.get(cfgId);
	}

	/**
	 * Return all configured servers.
	 *
	 * @return Active directory configuration.
	 */
	@Override
	public synchronized Collection<ServerConfiguration> getConfigurations() {
		reload();
		return hostConfigs.values();
	}

	@Override
	public synchronized String saveConfiguration(ServerConfiguration newConfiguration) {
		String cfgId = null;
		try {
			// A configuration without an id is new, and create assigns it one. Otherwise update
			// throws IllegalArgumentException for an unknown id.
			if (newConfiguration.getId() == null) {
				cfgId = persister.create(newConfiguration);
			} else {
				cfgId = persister.update(newConfiguration.getId(),
						newConfiguration);
			}
			reload();
			return cfgId;
		} catch (IOException e) {
			throw new RuntimeException("Active directory configuration can not be saved.", e);
		}
	}



	@Override
	public synchronized String saveDefaultConfiguration(
			ServerConfiguration newConfiguration) {
		String defaultCfgId = null;
		try {
			// getConfiguration reloads, so the default checked here is current.
			ServerConfiguration defCfg = getConfiguration();
			if (defCfg != null) {
				defaultCfgId = defCfg.getId();
				this.persister.update(defaultCfgId, newConfiguration);
			} else {
				defaultCfgId = this.persister.create(newConfiguration);
				// When there was no default yet, the new configuration's id becomes the default
				// server id and the other options are kept.
				PluginOptions.PluginOptionsBuilder pob = new PluginOptions.PluginOptionsBuilder(this.pluginOptions).defaultServerId(defaultCfgId);
				savePluginOptions(pob.build());
			}
			reload();
			return defaultCfgId;
		} catch (IOException e) {
			throw new RuntimeException(
				"Active directory configuration can not be updated. Id " + newConfiguration.getId()  + ".",
				e);
		}
	}

	@Override
	public synchronized void deleteConfiguration(String cfgId) {
		if (cfgId == null) {
			throw new IllegalArgumentException(
					"Invalid configuration id. Provided configuration id can not be null.");
		}
		try {
			// The cache entry is removed and the listener told at once. The following reload then
			// finds no cached id to report a second time.
			this.persister.delete(cfgId);
			hostConfigs.remove(cfgId);
			sendConfigurationDeleted(cfgId);
		} catch (IOException e) {
			throw new RuntimeException(
					"Could not delete Active directory configuration with id "
							+ cfgId, e);
		}
		reload();
	}

	/**
	 * Reload configurations if their version changed.
	 */
	@Override
	public synchronized void reload() {
		String currentVersion = this.persister.getVersion();
		// For example, cached "5" and current "5" skip the load, while "6" or a null version from
		// a failed lookup trigger it.
		if (!needReload(currentVersion)) {
			// configurations were not modified. Do nothing
			return;
		}
		load();
	}

	public synchronized void load() {
		try {
			// The version is read before loading, so a change made during the load leaves a
			// mismatch that the next reload picks up.
			String currentVersion = persister.getVersion();
			// load plugin options
			loadPluginOptions();
			// load endpoint configurations.
			loadEndpointConfiguration();
			// Set only after both loads succeed. After an IOException the old version stays, so
			// the next call tries again.
			this.version = currentVersion;
		} catch (IOException e) {
			log.error("Active directory configuration can not be reloaded.", e);
		}
	}

	public void loadEndpointConfiguration() throws IOException {

		// get all valid configurations
		Collection<ServerConfiguration> configs = persister.findAll();
		// set of deleted configurations. In cache but not in list of all
		// available configurations.
		Set<String> deletedIds = new TreeSet<String>();
		// Every cached id starts out as deleted, and each id still found in storage is struck off.
		deletedIds.addAll(this.hostConfigs.keySet());
		for (ServerConfiguration cfg : configs) {
			ServerConfiguration cached = this.hostConfigs.get(cfg.getId());
			if (cached == null) {
				// new configuration
				this.hostConfigs.put(cfg.getId(), cfg);
				sendConfigurationCreated(cfg);
			} else if (!cfg.equals(cached)) {
				this.hostConfigs.put(cfg.getId(), cfg);
				sendConfigurationChanged(cfg);
			}
			// cfg id still exists, so it was not deleted
			deletedIds.remove(cfg.getId());
		}
		// For example, with cache {a,b} and storage {b,c}, c is created, b is changed only if it
		// differs, and a is deleted.
		for (String deletedId : deletedIds) {
			this.hostConfigs.remove(deletedId);
			sendConfigurationDeleted(deletedId);
		}
	}

	private void loadPluginOptions() throws IOException {
		pluginOptions = this.persister.loadPluginOptions();
		// Without a stored options endpoint, the defaults apply.
		if (pluginOptions == null) {
			pluginOptions = PluginOptions.DEFAULT_OPTIONS;
		}
	}

	/**
	 * Delete configurations.
	 *
	 * @deprecated DONT USE THIS METHOD UNLESS NECESSARY
	 */
	@Override
	@Deprecated
	public synchronized void reset() {

		ServerConfiguration cfg = getConfiguration();
		if (cfg != null) {
			try {
				// Only the default configuration is deleted, and failures are logged rather than
				// thrown.
				this.persister.delete(cfg.getId());
				reload();
			} catch (IOException e) {
				log.error("Could not delete Active directory configuration with id " + cfg.getId(), e);
			}
		}
	}

	@Override
	public synchronized void migrateConfigurationV1() {
		V1ServerConfigurationAdapater ca = new V1ServerConfigurationAdapater();
		// The old-format settings are removed only after a non-null migration result has been
		// saved. A failing save throws before the removal.
		if (ca.existsConfigurationV1()) {
			log.info("Found configuration of Active Directory plugin that need to be migrated.");
			ServerConfiguration v1Cfg = ca.migrateConfigurationV1();
			if (v1Cfg != null) {
				saveConfiguration(v1Cfg);
				// cleanup
				V1ServerConfigurationAdapater.removeV1Configuration(true);
			}
		} else {
			log.info("There is no configuration of Active Directory plugin that need to be migrated.");
		}
	}


	public synchronized void setListener(
			IActiveDirectoryConfigurationListener listener) {
		this.listener = listener;
	}

	public synchronized HostConfigurationPersister getPersister() {
		return this.persister;
	}

	public synchronized void setPersister(
			HostConfigurationPersister hostCfgPersister) {
		this.persister = hostCfgPersister;
	}

	@Override
	public synchronized PluginOptions getPluginOptions() {
		return this.pluginOptions;
	}

	@Override
	public synchronized void savePluginOptions(PluginOptions opt) {
		if (opt == null) {
			throw new IllegalArgumentException("PluginOptions must be provided.");
		}
		try {
			this.persister.savePluginOptions(opt);
			reload();
		} catch (IOException e) {
			log.error("Active directory plugin options can not be saved.", e);
		}
	}

	/**
	 * Reloads when nothing has been loaded yet or when the stored version differs, including a
	 * null current version.
	 */
	private boolean needReload(String currentVersion) {
		if (this.version == null) {
			return true;
		}
		if (!this.version.equals(currentVersion)) {
			return true;
		}
		return false;
	}

	// == notification methods ==
	private void sendConfigurationCreated(ServerConfiguration newCfg) {
		if (this.listener != null) {
			// Listener exceptions are logged and swallowed, so a failing callback never aborts a
			// reload or delete.
			try {
				this.listener.onConfigurationCreated(newCfg);
			} catch (Exception e) {
				log.error(e.getMessage(), e);
			}
		}
	}

	private void sendConfigurationDeleted(String cfgId) {
		if (this.listener != null) {
			try {
				this.listener.onConfigurationDeleted(cfgId);
			} catch (Exception e) {
				log.error(e.getMessage(), e);
			}
		}
	}

	private void sendConfigurationChanged(ServerConfiguration newCfg) {
		if (this.listener != null) {
			try {
				this.listener.onConfigurationChanged(newCfg);
			} catch (Exception e) {
				log.error(e.getMessage(), e);
			}
		}
	}

	public synchronized String getDefaultConfigurationId() {
		// Does not reload. It reads the options from the last load and needs one to have happened.
		return this.pluginOptions.getDefaultAdServerId();
	}
}

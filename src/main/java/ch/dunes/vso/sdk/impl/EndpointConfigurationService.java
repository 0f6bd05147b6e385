/*
 * Exposes one plugin's endpoint configurations, loading and storing them through a repository as
 * snapshots of string-valued, typed properties. Loads go from a repository snapshot through
 * convert into a fresh EndpointConfiguration, turning each property back into a Boolean, Double,
 * Integer, Long, decrypted Password or String; saves run the reverse convert, encrypting
 * passwords. The readOnly flag, fixed at construction, blocks delete and save, and
 * getEndpointConfigurationServiceForPlugin always hands out such a read-only service. Newly
 * created configurations reach the repository only when passed to saveEndpointConfiguration.
 */
package ch.dunes.vso.sdk.impl;

import ch.dunes.util.EncryptHelper;
import ch.dunes.vso.sdk.PluginEndpointConfigurationRepository;
import ch.dunes.vso.sdk.SDKModuleDescription;
import ch.dunes.vso.sdk.endpoints.IEndpointConfiguration;
import ch.dunes.vso.sdk.endpoints.IEndpointConfigurationService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EndpointConfigurationService implements IEndpointConfigurationService {

	private static final Logger log = LoggerFactory.getLogger(EndpointConfigurationService.class);
	/**
	 * Every repository call is scoped by this name, so a service only reads and writes
	 * configurations filed under it.
	 */
	private final String pluginName;
	/**
	 * Null when built from a plain plugin name; createEmptyConfiguration then leaves the plugin
	 * version unset.
	 */
	private final SDKModuleDescription module;
	private final boolean readOnly;

	private final PluginEndpointConfigurationRepository pluginEndpointRepository;

	public EndpointConfigurationService(SDKModuleDescription module, boolean readOnly, PluginEndpointConfigurationRepository endpointRepo) {

		this.module = module;
		this.pluginName = module.getModuleName();
		this.readOnly = readOnly;
		this.pluginEndpointRepository = endpointRepo;
	}

	public EndpointConfigurationService(String pluginName, boolean readOnly, PluginEndpointConfigurationRepository endpointRepo) {

		this.pluginName = pluginName;
		this.module = null;
		this.readOnly = readOnly;
		this.pluginEndpointRepository = endpointRepo;
	}

	public IEndpointConfigurationService getEndpointConfigurationServiceForPlugin(String pluginName) {

		if (StringUtils.isEmpty(pluginName)) {
			throw new IllegalArgumentException("Name of the plug-in should not be empty!");
		}
		// The new service shares this repository but is read-only and has no module, so its
		// callers can list and read that plugin's configurations but not save or delete them.
		return new EndpointConfigurationService(pluginName, true, pluginEndpointRepository);
	}

	/**
	 * Returns a new collection with one converted copy per snapshot; changes to the copies reach
	 * storage only through saveEndpointConfiguration.
	 */
	public Collection<IEndpointConfiguration> getEndpointConfigurations() throws IOException {

		Collection<IEndpointConfiguration> endpointConfigurations = new ArrayList<IEndpointConfiguration>();
		Collection<EndpointConfigurationSnapshot> endpointSnapshots = pluginEndpointRepository.getEndpointConfigurations(pluginName);

		for (EndpointConfigurationSnapshot endpointConfigSnaphost : endpointSnapshots) {
			endpointConfigurations.add(convert(endpointConfigSnaphost));
		}

		return endpointConfigurations;
	}

	public IEndpointConfiguration getEndpointConfiguration(String id) throws IOException {

		if (StringUtils.isEmpty(id)) {
			throw new IllegalArgumentException("ID of the configuration should not be empty!");
		}

		EndpointConfigurationSnapshot configSnapshot = pluginEndpointRepository.getEndpointConfiguration(pluginName, id);

		// An unknown id gives null rather than an exception.
		if (configSnapshot == null) {
			return null;
		}


		return convert(configSnapshot);
	}

	public void deleteEndpointConfiguration(String id) throws IOException {

		if (StringUtils.isEmpty(id)) {
			throw new IllegalArgumentException("ID of the configuration should not be empty!");
		}

		if (readOnly) {
			throw new IllegalStateException("Cannot delete endpoint " + id + " of plugin " + pluginName + " from another plugin");
		}

		pluginEndpointRepository.deleteEndpointConfiguration(pluginName, id);
	}

	/**
	 * The configuration exists only in memory until saved; its id is a random UUID string.
	 */
	public IEndpointConfiguration newEndpointConfiguration() throws IOException {

		return createEmptyConfiguration(null);
	}

	public IEndpointConfiguration newEndpointConfiguration(String id) throws IOException {

		if (StringUtils.isEmpty(id)) {
			throw new IllegalArgumentException("Configuration ID can not be empty!");
		}
		return createEmptyConfiguration(id);
	}

	public String saveEndpointConfiguration(IEndpointConfiguration configuration) throws IOException {

		// Checks run in order: null configuration, empty id, then readOnly, so a read-only service
		// still reports a bad argument first.
		if (configuration == null) {
			throw new IllegalArgumentException("Configuration should not be null!");
		}
		if (StringUtils.isEmpty(configuration.getId())) {
			throw new IllegalArgumentException("ID of configuration can not be empty!");
		}

		if (readOnly) {
			throw new IllegalStateException("Cannot update endpoint " + configuration.getId() + " of plugin " + pluginName + " from another plugin");
		}


		// Must run before convert, since convert copies the plugin version into the snapshot; the
		// id goes to the repository separately from the snapshot, and the repository's return
		// value is passed back unchanged.
		syncConfiguration(configuration);
		return pluginEndpointRepository.saveEndpointConfiguration(pluginName, configuration.getId(), convert(configuration));
	}


	private IEndpointConfiguration createEmptyConfiguration(String configId) {

		EndpointConfiguration res = new EndpointConfiguration();
		if (StringUtils.isEmpty(configId)) {
			res.setId(generateNewConfigurationId());
		} else {
			res.setId(configId);
		}

		if (module != null) {
			res.setPluginVersion(module.getVersion());
		}

		return res;
	}

	/**
	 * The cast requires this package's EndpointConfiguration, and module must be set; services
	 * from getEndpointConfigurationServiceForPlugin are read-only and so never reach this call.
	 */
	private void syncConfiguration(IEndpointConfiguration configuration) {

		EndpointConfiguration impl = (EndpointConfiguration) configuration;
		// Takes the version from getModuleInfo().getModuleVersion(), while
		// createEmptyConfiguration uses module.getVersion().
		impl.setPluginVersion(this.module.getModuleInfo().getModuleVersion());
	}

	public String getVersion() throws IOException {

		return pluginEndpointRepository.getVersion(pluginName);
	}

	private String generateNewConfigurationId() {

		return UUID.randomUUID().toString();
	}

	private IEndpointConfiguration convert(EndpointConfigurationSnapshot endpointConfigSnapshot) {

		EndpointConfiguration endpointConfiguration = new EndpointConfiguration();
		// The snapshot's name becomes the configuration id and its checksum becomes the
		// configuration's version.
		endpointConfiguration.setId(endpointConfigSnapshot.getName());
		endpointConfiguration.setPluginVersion(endpointConfigSnapshot.getPluginVersion());
		endpointConfiguration.setVersion(endpointConfigSnapshot.getChecksum());
		endpointConfiguration.setNativeId(endpointConfigSnapshot.getNativeId());

		Collection<EndpointConfigurationSnapshot.Property> properties = endpointConfigSnapshot.getProperties();
		for (EndpointConfigurationSnapshot.Property property : properties) {
			convertToConfiguration(endpointConfiguration, property);
		}

		return endpointConfiguration;
	}

	private void convertToConfiguration(EndpointConfiguration endpointConfiguration, EndpointConfigurationSnapshot.Property property) {

		// A type matching none of the branches, string included, is kept as plain text; a value
		// that does not parse for its declared numeric type throws NumberFormatException, which
		// propagates out of convert and fails the whole load.
		if (EndpointConfigurationSnapshot.Type.bool.equals(property.getType())) {
			endpointConfiguration.setBoolean(property.getName(), Boolean.parseBoolean(property.getValue()));
		} else if (EndpointConfigurationSnapshot.Type.decimal.equals(property.getType())) {
			endpointConfiguration.setDecimal(property.getName(), Double.parseDouble(property.getValue()));
		} else if (EndpointConfigurationSnapshot.Type.integer.equals(property.getType())) {
			endpointConfiguration.setInt(property.getName(), Integer.parseInt(property.getValue()));
		} else if (EndpointConfigurationSnapshot.Type.long_integer.equals(property.getType())) {
			endpointConfiguration.setLong(property.getName(), Long.parseLong(property.getValue()));
		} else if (EndpointConfigurationSnapshot.Type.password.equals(property.getType())) {
			// Passwords stay encrypted in the snapshot and are held decrypted in memory, wrapped
			// by setPassword.
			String decryptedPwd = EncryptHelper.decrypt(property.getValue());
			endpointConfiguration.setPassword(property.getName(), decryptedPwd);
		} else {
			endpointConfiguration.setString(property.getName(), property.getValue());
		}
	}

	private EndpointConfigurationSnapshot convert(IEndpointConfiguration configuration) {

		// Only plugin version, native id and properties go into the snapshot.
		EndpointConfigurationSnapshot endpointConfigSnapshot = new EndpointConfigurationSnapshot();
		endpointConfigSnapshot.setPluginVersion(configuration.getPluginVersion());
		endpointConfigSnapshot.setNativeId(configuration.getNativeId());

		List<String> keys = configuration.getKeys();
		for (String key : keys) {
			convertToSnapshot(configuration, endpointConfigSnapshot, key);
		}

		return endpointConfigSnapshot;
	}

	private void convertToSnapshot(IEndpointConfiguration configuration, EndpointConfigurationSnapshot endpointConfigSnapshot, String key) {

		// The key comes from getKeys of the same configuration, so getValue finds a value for it.
		Object value = configuration.getValue(key);

		// The runtime type picks the stored type, so setInt("port", 8080) stores an Integer that
		// becomes an integer property "8080", which convertToConfiguration later parses back with
		// Integer.parseInt.
		if (value instanceof String) {
			endpointConfigSnapshot.addProperty(key, EndpointConfigurationSnapshot.Type.string, value.toString());
		} else if (value instanceof Boolean) {
			endpointConfigSnapshot.addProperty(key, EndpointConfigurationSnapshot.Type.bool, value.toString());
		} else if (value instanceof Double) {
			endpointConfigSnapshot.addProperty(key, EndpointConfigurationSnapshot.Type.decimal, value.toString());
		} else if (value instanceof Integer) {
			endpointConfigSnapshot.addProperty(key, EndpointConfigurationSnapshot.Type.integer, value.toString());
		} else if (value instanceof Long) {
			endpointConfigSnapshot.addProperty(key, EndpointConfigurationSnapshot.Type.long_integer, value.toString());
		} else if (value instanceof EndpointConfiguration.Password) {
			// Encrypts on save, the inverse of the decrypt in convertToConfiguration.
			String encryptedPwd = EncryptHelper.encrypt(((EndpointConfiguration.Password) value).getPlainText());
			endpointConfigSnapshot.addProperty(key, EndpointConfigurationSnapshot.Type.password, encryptedPwd);
		} else {
			// Any other runtime type aborts the conversion, and with it the save, after logging
			// the value.
			String errorMsg = "Unsupported endpoint configuration type: " + value;
			log.error(errorMsg);
			throw new IllegalArgumentException(errorMsg);
		}
	}
}

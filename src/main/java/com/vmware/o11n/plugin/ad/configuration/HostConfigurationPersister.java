package com.vmware.o11n.plugin.ad.configuration;

import ch.dunes.vso.sdk.IServiceRegistry;
import ch.dunes.vso.sdk.endpoints.IEndpointConfiguration;
import ch.dunes.vso.sdk.endpoints.IEndpointConfigurationService;

import com.vmware.o11n.plugin.sdk.extension.EndpointConfigurationServiceFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Persister writes serverConfiguration into and loads server configuration out
 * of secured storage. Secured storage is Workflow engine.<br>
 * This class provides all business methods that use workflow engine store to
 * get or set data.
 *
 */
public class HostConfigurationPersister {

	// == workflow store options ==
	private static final String OPT_NAME = "NAME";
	private static final String OPT_HOST = "HOST";
	private static final String OPT_PORT = "PORT";
	private static final String OPT_USE_SSL = "USE_SSL";
	private static final String OPT_LDAP_BASE_NAME = "LDAP_BASE_NAME";
	private static final String OPT_DEFAULT_DOMAIN = "DEFAULT_DOMAIN";
	private static final String OPT_SHARED_SESSION = "SHARED_SESSION";
	private static final String OPT_SHARED_SESSION_USERNAME = "SHARED_SESSION_USERNAME";
	private static final String OPT_SHARED_SESSION_PASSWORD = "SHARED_SESSION_PASSWORD";
	private static final String OPT_DOMAIN_CONTROLLERS_OU_NAME = "DOMAIN_CONTROLLERS_OU_NAME";
	private static final String OPT_FOLLOW_REFERRALS = "FOLLOW_REFERRALS";
	private static final String OPT_CONNECT_TIMEOUT_MILLIS = "CONNECT_TIMEOUT_MILLIS";
	private static final String OPT_SUB_DOMAIN_AUTO_CONNECT = "SUB_DOMAIN_AUTO_CONNECT";
	/**
	 * Reserved endpoint id that holds plugin options instead of a server configuration; findAll
	 * skips it.
	 */
	private static final String PLUGIN_OPTIONS_ENDPOINT_ID = "PluginOptions";

	public static final String OPT_DEFAULT_CONFIGURATION_ID = "DEFAULT_CFG_ID";
	public static final String OPT_SEARCH_SIZE_LIMIT = "SEARCH_SIZE_LIMIT";
	public static final String OPT_SEARCH_SIZE_LIMIT_PER_SERVER = "SEARCH_SIZE_LIMIT_PER_SERVER";

	protected static Logger log = LoggerFactory
			.getLogger(HostConfigurationPersister.class);

	/**
	 * Reference to orchestrator engine.
	 */
	private IEndpointConfigurationService endpointConfigurationService;

	public void setRegistry(IServiceRegistry registry) {
		this.endpointConfigurationService = EndpointConfigurationServiceFactory.lookupEndpointConfigurationService(registry);
	}

	/**
	 * Create new host configuration.
	 *
	 * @param info
	 *            Host info to save.
	 *
	 * @return Id of newly created host configuration.
	 *
	 * @throws IOException
	 *             In case of workflow engine fail.
	 */
	public String create(ServerConfiguration info) throws IOException {
		IEndpointConfiguration config = endpointConfigurationService.newEndpointConfiguration();
		// The id is set on the caller's object before saving, so it stays set even if the save
		// fails.
		info.setId(config.getId());
		toEndpointConfig(config, info);
		endpointConfigurationService.saveEndpointConfiguration(config);
		return config.getId();
	}

	/**
	 * Update host configuration.
	 *
	 * @param cfgId
	 *            Configuration id.
	 * @param info
	 *            Info with data to change.
	 *
	 * @return Host configuration id.
	 *
	 * @throws IOException
	 *             In case of workflow engine fail.
	 */
	public String update(String cfgId, ServerConfiguration info)
			throws IOException {
		IEndpointConfiguration config = endpointConfigurationService
				.getEndpointConfiguration(cfgId);
		if (config == null) {
			// Update never creates; an unknown id is rejected instead.
			throw new IllegalArgumentException("Active Directory configuration with provided ID does not exists. Id " + cfgId + ".");
		}
		toEndpointConfig(config, info);
		endpointConfigurationService.saveEndpointConfiguration(config);
		return config.getId();
	}

	/**
	 * Delete host configuration.
	 *
	 * @param id
	 *            Id to delete.
	 *
	 * @throws IOException
	 *             In case of workflow engine fail.
	 */
	public void delete(String id) throws IOException {
		endpointConfigurationService.deleteEndpointConfiguration(id);
	}

	/**
	 * Find all ad host configurations.
	 *
	 * @return Collection of host configurations
	 * @exception IOException
	 *                In case of workflow engine fail.
	 */
	public Collection<ServerConfiguration> findAll() throws IOException {
		Collection<IEndpointConfiguration> endPoints = endpointConfigurationService
				.getEndpointConfigurations();
		Collection<ServerConfiguration> hostConfigurations = new ArrayList<ServerConfiguration>(
				endPoints.size());
		// process one by one so we prevent one broken configuration
		// prevents loading of all endpoints
		for (IEndpointConfiguration endPoint : endPoints) {
			// this is not real endpoint. It is misused.
			if (PLUGIN_OPTIONS_ENDPOINT_ID.equals(endPoint.getId())) {
				continue;
			}
			try {
				hostConfigurations
						.add(fromEndpointConfiguration(endPoint));
			} catch (Exception e) {
				log.error(
						"Active Directory server configuration can not be loaded. Configuration id "
								+ endPoint.getId(), e);
			}
		}
		return hostConfigurations;
	}

	/**
	 * Find host configuration by id.
	 *
	 * @param id
	 *            Host configuration id. Not null.
	 *
	 * @return Host configuration for id.
	 *
	 * @throws IOException
	 *             In case of workflow engine fail.
	 */
	public ServerConfiguration find(String id) throws IOException {
		IEndpointConfiguration config = endpointConfigurationService
				.getEndpointConfiguration(id);
		// Fails with NullPointerException for an unknown id, since the lookup result is not
		// checked.
		return fromEndpointConfiguration(config);
	}

	private void toEndpointConfig(IEndpointConfiguration config,
			ServerConfiguration info) {
		config.setString(OPT_HOST, info.getHost());
		config.setString(OPT_NAME, info.getName());
		config.setInt(OPT_PORT, info.getPort());
		config.setBoolean(OPT_USE_SSL, info.getUseSSL());
		setOrDelete(config, OPT_LDAP_BASE_NAME, info.getLdapBase());
		setOrDelete(config, OPT_DEFAULT_DOMAIN, info.getDefaultDomain());
		config.setBoolean(OPT_SHARED_SESSION, info.getUseSharedSession());
		setOrDelete(config, OPT_SHARED_SESSION_USERNAME, info.getSharedUserName());
		if (info.getSharedUserPassword() != null) {
			config.setPassword(OPT_SHARED_SESSION_PASSWORD,
					info.getSharedUserPassword());
		} else {
			config.delete(OPT_SHARED_SESSION_PASSWORD);
		}
		setOrDelete(config, OPT_DOMAIN_CONTROLLERS_OU_NAME, info.getDCNames());
		// store follow referrals
		config.setBoolean(OPT_FOLLOW_REFERRALS, info.getFollowReferrals());
		// A null timeout is not written, so any value stored earlier stays in place.
		if (info.getConnectTimeoutMillis() != null) {
			config.setInt(OPT_CONNECT_TIMEOUT_MILLIS, info.getConnectTimeoutMillis());
		}
		config.setBoolean(OPT_SUB_DOMAIN_AUTO_CONNECT, info.isSubDomainAutoConnect());
	}

	/**
	 * A null value deletes the stored key instead of writing null, which the store refuses on save.
	 */
	private static void setOrDelete(IEndpointConfiguration config, String key, String value) {
		if (value != null) {
			config.setString(key, value);
		} else {
			config.delete(key);
		}
	}

	/**
	 * A key saved without a value is missing and reads as null.
	 */
	private static String getIfStored(IEndpointConfiguration config, String key) {
		return config.getKeys().contains(key) ? config.getString(key) : null;
	}

	private ServerConfiguration fromEndpointConfiguration(
			IEndpointConfiguration config) {
		ServerConfiguration info = new ServerConfiguration();
		info.setId(config.getId());
		info.setName(config.getString(OPT_NAME));
		info.setHost(config.getString(OPT_HOST));
		info.setPort(config.getAsInteger(OPT_PORT));
		info.setUseSSL(config.getAsBoolean(OPT_USE_SSL));
		info.setLdapBase(getIfStored(config, OPT_LDAP_BASE_NAME));
		info.setDefaultDomain(getIfStored(config, OPT_DEFAULT_DOMAIN));
		info.setUseSharedSession(config.getAsBoolean(OPT_SHARED_SESSION));
		info.setSharedUserName(getIfStored(config, OPT_SHARED_SESSION_USERNAME));
		info.setSharedUserPassword(config.getKeys().contains(OPT_SHARED_SESSION_PASSWORD) ? config
				.getPassword(OPT_SHARED_SESSION_PASSWORD) : null);
		info.setDcNames(getIfStored(config, OPT_DOMAIN_CONTROLLERS_OU_NAME));
		Boolean followReferrals = config.getAsBoolean(OPT_FOLLOW_REFERRALS);
		// A missing follow-referrals flag keeps the ServerConfiguration default.
		if (followReferrals != null) {
			info.setFollowReferrals(followReferrals);
		}
		info.setConnectTimeoutMillis(config.getAsInteger(OPT_CONNECT_TIMEOUT_MILLIS));
		info.setSubDomainAutoConnect(config.getAsBoolean(OPT_SUB_DOMAIN_AUTO_CONNECT));

		return info;
	}

	public String getVersion() {
		try {
			return this.endpointConfigurationService.getVersion();
		} catch (IOException e) {
			log.error("Unable to resovle configuration version", e);
			// Returns null on failure, which the manager treats as a changed version and reloads.
			return null;
		}
	}
	public PluginOptions loadPluginOptions() throws IOException {
		IEndpointConfiguration config = this.endpointConfigurationService
				.getEndpointConfiguration(PLUGIN_OPTIONS_ENDPOINT_ID);
		return newPluginOptions(config);
	}

	private PluginOptions newPluginOptions(IEndpointConfiguration config) {
		if (config == null) {
			return null;
		}
		PluginOptions.PluginOptionsBuilder optBuilder = new PluginOptions.PluginOptionsBuilder();
		// The key is missing when the options were saved without a default server id.
		optBuilder.defaultServerId(getIfStored(config, OPT_DEFAULT_CONFIGURATION_ID));
		optBuilder.searchSizeLimit(config.getLong(OPT_SEARCH_SIZE_LIMIT));
		optBuilder.searchSizeLimitPerServer(config.getLong(OPT_SEARCH_SIZE_LIMIT_PER_SERVER));
		return optBuilder.build();
	}

	public void savePluginOptions(PluginOptions opt) throws IOException {
		IEndpointConfiguration config = this.endpointConfigurationService
				.getEndpointConfiguration(PLUGIN_OPTIONS_ENDPOINT_ID);
		if (config == null) {
			// The options endpoint is created on first save under its fixed id.
			config = this.endpointConfigurationService.newEndpointConfiguration(PLUGIN_OPTIONS_ENDPOINT_ID);
		}
		toEndpointConfig(config, opt);
		this.endpointConfigurationService.saveEndpointConfiguration(config);
	}

	private void toEndpointConfig(IEndpointConfiguration config,
			PluginOptions opt) {
		if (opt.getDefaultAdServerId() != null) {
			config.setString(OPT_DEFAULT_CONFIGURATION_ID, opt.getDefaultAdServerId());
		} else {
			// A null default id deletes the stored key instead of writing null.
			config.delete(OPT_DEFAULT_CONFIGURATION_ID);
		}
		config.setLong(OPT_SEARCH_SIZE_LIMIT, opt.getSearchSizeLimit());
		config.setLong(OPT_SEARCH_SIZE_LIMIT_PER_SERVER, opt.getSearchSizeLimitPerServer());
	}

}

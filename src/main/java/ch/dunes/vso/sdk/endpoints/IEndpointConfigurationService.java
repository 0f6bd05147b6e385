package ch.dunes.vso.sdk.endpoints;

import java.io.IOException;
import java.util.Collection;

/**
 * The endpoint configurations of one plug-in, kept by the server; a plug-in finds it in its
 * service registry under this interface's name.
 */
public interface IEndpointConfigurationService {

	/**
	 * Every configuration of this plug-in.
	 */
	Collection<IEndpointConfiguration> getEndpointConfigurations() throws IOException;

	/**
	 * Null when there is no configuration with this id.
	 */
	IEndpointConfiguration getEndpointConfiguration(String id) throws IOException;

	/**
	 * A new configuration with a generated id; it is stored only when saved.
	 */
	IEndpointConfiguration newEndpointConfiguration() throws IOException;

	/**
	 * A new configuration with the given id instead of a generated one.
	 */
	IEndpointConfiguration newEndpointConfiguration(String id) throws IOException;

	/**
	 * Stores the configuration and returns its new version.
	 */
	String saveEndpointConfiguration(IEndpointConfiguration configuration) throws IOException;

	void deleteEndpointConfiguration(String id) throws IOException;

	/**
	 * Changes whenever one of the plug-in's configurations is saved or deleted.
	 */
	String getVersion() throws IOException;

	/**
	 * A read-only view on the configurations of another plug-in.
	 */
	IEndpointConfigurationService getEndpointConfigurationServiceForPlugin(String pluginName) throws IOException;
}

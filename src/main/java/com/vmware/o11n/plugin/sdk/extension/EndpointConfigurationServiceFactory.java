/*
 * When the class loads, it reads the platform's major version from a properties resource and
 * decides once whether services need the caching wrapper, which they do below version 7. Any
 * runtime failure while reading turns the wrapper off. Lookup then gets the service from the
 * registry by interface name and wraps it when the flag is set.
 */
package com.vmware.o11n.plugin.sdk.extension;

import ch.dunes.vso.sdk.IServiceRegistry;
import ch.dunes.vso.sdk.endpoints.IEndpointConfigurationService;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Factory for IEndpointConfigurationService. For vRO 7.0 and above it simply returns {@link IEndpointConfigurationService}
 * For earlier versions it returns decorated IEndpointConfigurationService with additional caching
 * of getVersion method.
 */
public class EndpointConfigurationServiceFactory {

	private static final Logger log = LoggerFactory.getLogger(EndpointConfigurationServiceFactory.class);
	/**
	 * Written only in the static block and read by every lookup.
	 */
	private static boolean needsDecoration;

	static {
		try {
			needsDecoration = getPlatformMajorVersion() < 7;
		} catch (RuntimeException e) {
			log.warn("Exception during initialization. Additional caching of getVersion will not be enabled", e);
			needsDecoration = false;
		}
	}

	private static int getPlatformMajorVersion() {
	    InputStream stream = Thread.currentThread().getContextClassLoader().getResourceAsStream("ch/dunes/util/PlatformVersion.properties");
		if (stream == null) {
			throw new RuntimeException("Could not find platform version properties file:");
		}
		int platformMajorVersion;
		try {
			Properties properties = new Properties();
			properties.load(stream);
			String appVersion = properties.getProperty("App-Version");
			// For "6.5.0" the split gives "6" and the result is 6. A missing App-Version key
			// leaves appVersion null, and the split then throws a NullPointerException that only
			// the static block catches.
			platformMajorVersion = Integer.valueOf(appVersion.split("\\.")[0]);
		} catch (NumberFormatException | IOException e) {
			throw new RuntimeException("Cannot read platform version", e);
		} finally {
			try {
				// Runs on success and failure alike; a close error is only logged, so an already
				// parsed version is still returned.
				stream.close();
			} catch (IOException e) {
				log.error("Error while closing stream", e);
			}
		}
		return platformMajorVersion;
	}

	/**
	 * Gets IEndpointConfigurationService from specified {@link IServiceRegistry} and applies
	 * decoration if needed.
	 *
	 * @param serviceRegistry registry
	 * @return endpoint configuration service
	 */
	public static IEndpointConfigurationService lookupEndpointConfigurationService(IServiceRegistry serviceRegistry) {
        IEndpointConfigurationService service = (IEndpointConfigurationService) serviceRegistry.getService(IEndpointConfigurationService.class.getName());
        // Each call builds a new wrapper, so separate callers do not share one cached version.
        return needsDecoration ? new CachingEndpointConfigurationService(service) : service;
	}

}

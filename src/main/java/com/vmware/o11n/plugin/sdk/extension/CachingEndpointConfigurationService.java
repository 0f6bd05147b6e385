/*
 * Forwards every call to another endpoint configuration service, but answers getVersion from a
 * stored copy that is fetched again once more than ten whole seconds have passed since the last
 * fetch. Save and delete forward first and then fetch the version at once, so the next getVersion
 * reflects the change. The three methods that read or write the stored version and timestamp are
 * synchronized on this instance and share one lock.
 */
package com.vmware.o11n.plugin.sdk.extension;

import ch.dunes.vso.sdk.endpoints.IEndpointConfiguration;
import ch.dunes.vso.sdk.endpoints.IEndpointConfigurationService;

import java.io.IOException;
import java.util.Collection;

/**
 * Decorates an IEndpointConfigurationService and caches the response of getVersion
 * for 10 seconds. Saving or deleting an endpoint configuration refreshes the cached version.
 */
public class CachingEndpointConfigurationService implements IEndpointConfigurationService {

	/**
	 * Elapsed milliseconds are cut to whole seconds before the compare, so 10999 ms gives 10 and
	 * keeps the cache, while 11000 ms gives 11 and refreshes.
	 */
	private static final long VERSION_EXPIRE_TIME_SECONDS = 10;

	/**
	 * Null until the first successful refresh; getVersion treats null as nothing cached yet.
	 */
	private Long lastUpdateTimestamp;

	private IEndpointConfigurationService endpointConfigurationService;

	private String version;

	public CachingEndpointConfigurationService(
			IEndpointConfigurationService endpointConfigurationService) {
		if (endpointConfigurationService == null) {
			throw new IllegalArgumentException("endpointConfigurationService parameter is null");
		}
		this.endpointConfigurationService = endpointConfigurationService;
	}

	@Override
	public IEndpointConfigurationService getEndpointConfigurationServiceForPlugin(String moduleName) throws IOException {
		return endpointConfigurationService.getEndpointConfigurationServiceForPlugin(moduleName);
	}

	@Override
	public Collection<IEndpointConfiguration> getEndpointConfigurations() throws IOException {
		return endpointConfigurationService.getEndpointConfigurations();
	}

	@Override
	public IEndpointConfiguration getEndpointConfiguration(String id) throws IOException {
		return endpointConfigurationService.getEndpointConfiguration(id);
	}

	@Override
	public synchronized void deleteEndpointConfiguration(String id) throws IOException {
		endpointConfigurationService.deleteEndpointConfiguration(id);
		// If the delegate's delete throws, this refresh is skipped and the old cached version
		// stays.
		refreshVersion();
	}

	@Override
	public IEndpointConfiguration newEndpointConfiguration() throws IOException {
		return endpointConfigurationService.newEndpointConfiguration();
	}

	@Override
	public IEndpointConfiguration newEndpointConfiguration(String typeId) throws IOException {
		return endpointConfigurationService.newEndpointConfiguration(typeId);
	}

	@Override
	public synchronized String saveEndpointConfiguration(IEndpointConfiguration vsoConfiguration) throws IOException {
		String result = endpointConfigurationService.saveEndpointConfiguration(vsoConfiguration);
		refreshVersion();
		return result;
	}

	@Override
	public synchronized String getVersion() throws IOException {
		if (lastUpdateTimestamp != null) {
			long currentTimestamp = System.currentTimeMillis();
			// Example: fetched at 1000 ms and asked at 13500 ms gives 12500 / 1000 = 12, which is
			// above 10, so the version is fetched again.
			long seconds = (currentTimestamp - lastUpdateTimestamp) / 1000;
			if (seconds > VERSION_EXPIRE_TIME_SECONDS) {
				refreshVersion();
			}
		} else {
			refreshVersion();
		}
		return version;
	}

	private void refreshVersion() throws IOException {
		// If the delegate throws here, neither field changes, so the next getVersion tries again.
		version = endpointConfigurationService.getVersion();
		lastUpdateTimestamp = System.currentTimeMillis();
	}

	public IEndpointConfigurationService getEndpointConfigurationService() {
		return endpointConfigurationService;
	}
}

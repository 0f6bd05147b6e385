package ch.dunes.vso.sdk.impl;

import ch.dunes.vso.sdk.IServiceRegistry;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The services the server offers to one plug-in datasource, by name.
 */
public class ServiceRegistryImpl implements IServiceRegistry {

	/**
	 * Lookups and registrations may come from several threads; null names or services throw
	 * NullPointerException.
	 */
	private final Map<String, Object> services = new ConcurrentHashMap<String, Object>();

	/**
	 * Replaces a service registered under the same name.
	 */
	public void registerService(String name, Object service) {
		services.put(name, service);
	}

	public Object getService(String name) {
		// Null when nothing is registered under the name.
		return services.get(name);
	}
}

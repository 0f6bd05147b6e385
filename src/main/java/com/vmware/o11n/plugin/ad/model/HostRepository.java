/*
 * Keeps the known hosts in a concurrent map keyed by their configuration id, so adding a host
 * whose id is already present replaces the earlier one.
 */
package com.vmware.o11n.plugin.ad.model;

import java.util.Collection;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class HostRepository {

	ConcurrentMap<String, AdHost> hosts = new ConcurrentHashMap<String, AdHost>();

	public AdHost findHost(String cfgId) {
		if (cfgId == null) {
			return null;
		}

		return hosts.get(cfgId);
	}

	public Collection<AdHost> findAllHosts() {
		// This is the map's live values view, so it reflects later adds and removals.
		return hosts.values();
	}

	public void add(AdHost adHost) {
		if (adHost == null) {
			throw new IllegalArgumentException("Active Directory server can not be null.");
		}
		hosts.put(adHost.getHostConfiguration().getId(), adHost);
	}

	public void remove(String cfgId) {
		// Lookup tolerates a null id, but removal rejects it.
		if (cfgId == null) {
			throw new IllegalArgumentException("Configuration id can not be null.");

		} else {
			hosts.remove(cfgId);
		}
	}
}

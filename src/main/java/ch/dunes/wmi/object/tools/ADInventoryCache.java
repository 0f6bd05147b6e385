/*
 * Holds IBase items in memory keyed by typed UUID; registering and unregistering happen only when
 * a system property enables caching, while lookup and clear always act.
 */
package ch.dunes.wmi.object.tools;

import ch.dunes.common.object.interfaces.IBase;

import java.util.Hashtable;

import org.apache.log4j.Logger;

public class ADInventoryCache {
	protected static final Logger log = Logger.getLogger(ADInventoryCache.class);

	private Hashtable<String, IBase> allItems = new Hashtable<String, IBase>();

	public void registerItem(IBase item) {
		if (!isCacheEnabled()) {
			return;
		}
		// A duplicate key is unregistered first, so the newest item replaces the old one.
		if (allItems.containsKey(item.getTypedUUID())) {
			unregisterItem(item.getTypedUUID());
			if (log.isTraceEnabled()) {
				log.trace("Unregistered item with key[" + item.getTypedUUID() + "] item [" + item + "]");
			}
		}
		allItems.put(item.getTypedUUID(), item);
		if (log.isTraceEnabled()) {
			log.trace("Registered item with key[" + item.getTypedUUID() + "] item [" + item + "]");
		}
	}

	public void unregisterItem(String id) {
		if (!isCacheEnabled()) {
			return;
		}
		allItems.remove(id);
		if (log.isTraceEnabled()) {
			log.trace("Unregistered item with key[" + id + "]");
		}
	}

	public IBase getItemByUuid(String id) {
		return allItems.get(id);
	}

	public void clear() {
		// Each item's own remove runs before the map is emptied.
		for (IBase item : allItems.values()) {
			item.remove();
		}
		allItems.clear();
	}

	public boolean isCacheEnabled() {
		// Read on every call; only a case-insensitive "true" enables caching, and an unset
		// property disables it.
		String cacheEnabled = System.getProperty("ch.dunes.vso.sdk.microsoft.cache.enabled", "false");
		return Boolean.parseBoolean(cacheEnabled);
	}
}

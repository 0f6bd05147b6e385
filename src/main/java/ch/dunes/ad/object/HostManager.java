/*
 * Exposes the plugin's Active Directory host repository to scripting through a singleton made by
 * createScriptingSingleton. Both lookups delegate to the repository of the stored factory.
 */
package ch.dunes.ad.object;

import ch.dunes.common.plugin.MSPluginFactory;
import ch.dunes.vso.sdk.api.IPluginFactory;
import ch.dunes.vso.sdk.api.ScriptingFunction;

import com.vmware.o11n.plugin.ad.model.AdHost;

import java.util.Collection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("restriction")
public class HostManager {
	private MSPluginFactory factory;
	protected static Logger log = LoggerFactory.getLogger(HostManager.class);

	private HostManager(MSPluginFactory factory ) {
		this.factory = factory;
	}

	public static HostManager createScriptingSingleton(IPluginFactory factory) {
		// The cast fails with ClassCastException unless the factory is an MSPluginFactory.
		return new HostManager((MSPluginFactory)factory);
	}

	@ScriptingFunction("Return Active Directory hosts by it's configuration id.")
	public AdHost findHost(String cfgId) {
		return this.factory.getHostRepository().findHost(cfgId);
	}

	@ScriptingFunction("Return all Active Directory hosts.")
	public Collection<AdHost> findAllHosts() {
		return this.factory.getHostRepository().findAllHosts();
	}
}

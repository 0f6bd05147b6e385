/*
 * Callbacks the configuration manager fires as stored server configurations are created, changed
 * or deleted.
 */
package com.vmware.o11n.plugin.ad.configuration;

public interface IActiveDirectoryConfigurationListener {
	void onConfigurationChanged(ServerConfiguration newCfg);
	void onConfigurationDeleted(String cfgId);
	void onConfigurationCreated(ServerConfiguration newCfg);
}

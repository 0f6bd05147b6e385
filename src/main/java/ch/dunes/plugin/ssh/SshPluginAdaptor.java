/*
 * Serves as the plugin entry point and hands out one SshPluginFactory per session ID, reusing the
 * cached factory for repeat requests and uninstalling it when asked. On each factory request the
 * service registry stored by setServiceRegistry is pushed into the SshHostConfigurationManager
 * singleton, so a registry set later only reaches it on the next request. The license, event
 * publisher, watcher and publisher hooks do nothing.
 */
package ch.dunes.plugin.ssh;

import ch.dunes.vso.sdk.IServiceRegistry;
import ch.dunes.vso.sdk.IServiceRegistryAdaptor;
import ch.dunes.vso.sdk.api.IPluginAdaptor;
import ch.dunes.vso.sdk.api.IPluginEventPublisher;
import ch.dunes.vso.sdk.api.IPluginFactory;
import ch.dunes.vso.sdk.api.IPluginNotificationHandler;
import ch.dunes.vso.sdk.api.IPluginPublisher;
import ch.dunes.vso.sdk.api.PluginLicense;
import ch.dunes.vso.sdk.api.PluginLicenseException;
import ch.dunes.vso.sdk.api.PluginWatcher;

import com.vmware.o11n.plugin.ssh.configuration.SshHostConfigurationManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.security.auth.login.LoginException;

import org.apache.log4j.Logger;

public class SshPluginAdaptor implements IPluginAdaptor, IServiceRegistryAdaptor {	
	protected static Logger log = Logger.getLogger(SshPluginAdaptor.class);
	protected String pluginName;
	private IServiceRegistry serviceRegistry;
	
	/**
	 * Keyed by session ID; a factory stays here until uninstallPluginFactory removes it.
	 */
	private final Map<String, SshPluginFactory> factoryPerSession = new ConcurrentHashMap<>();
	
	@Override
	public synchronized IPluginFactory createPluginFactory(String sessionId, String username,
			String password, IPluginNotificationHandler notificationHandler)
			throws SecurityException, LoginException {
	    SshHostConfigurationManager.getInstance().setServiceRegistry(serviceRegistry);
        // On a repeat call the username, password and handler are ignored, and the cached factory
        // keeps those from the first call.
        if (factoryPerSession.containsKey(sessionId)) {
	        return factoryPerSession.get(sessionId);
	    }
		SshPluginFactory factory = new SshPluginFactory(username, password, notificationHandler, pluginName, sessionId);
		factoryPerSession.put(sessionId, factory);
		return factory;
	}
	
	@Override
	public void setPluginName(String pluginName) {
		this.pluginName = pluginName;			
	}
	
	@Override
    public synchronized void uninstallPluginFactory(IPluginFactory plugin) {
        // This needs an exact class match, so an instance of a subclass is not looked up or
        // removed.
        if (plugin.getClass().equals(SshPluginFactory.class)) {
            String sessionId = ((SshPluginFactory)plugin).getSessionId();
            if (factoryPerSession.containsKey(sessionId)) {
                // uninstall unregisters the factory from host change notifications and disconnects
                // its SSH sessions before the map entry is dropped.
                factoryPerSession.get(sessionId).uninstall();
                factoryPerSession.remove(sessionId);
            }
        }
    }
	
	@Override
	public void installLicenses(PluginLicense[] licenseText) throws PluginLicenseException {}

	@Override
	public void registerEventPublisher(String type, String id,
			IPluginEventPublisher publisher) {}

	@Override
	public void unregisterEventPublisher(String type, String id,
			IPluginEventPublisher publisher) {}

	@Override
	public void addWatcher(PluginWatcher watcher) {}

	@Override
	public void removeWatcher(String id) {}

	@Override
	public void setPluginPublisher(IPluginPublisher pluginPublisher) {}

    @Override
    public void setServiceRegistry(IServiceRegistry registry) {
        this.serviceRegistry = registry;
    }

}

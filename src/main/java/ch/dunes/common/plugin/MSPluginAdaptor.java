/*
 * Plugin entry point that keeps one MSPluginFactory per session id in a static table.
 * setPluginName stores the name, initializes the shared configuration manager and registers this
 * adaptor as its listener. createPluginFactory then either reuses the factory for a session or
 * builds one and gives it the current configuration. onConfigurationChanged pushes a new
 * configuration into every stored factory, and uninstallPluginFactory destroys a factory and drops
 * it. The event publisher, license, watcher and publisher hooks do nothing.
 */
package ch.dunes.common.plugin;

import ch.dunes.common.plugin.config.ActiveDirectoryConfiguration;
import ch.dunes.common.plugin.config.ActiveDirectoryConfigurationManagerImpl;
import ch.dunes.common.plugin.config.IActiveDirectoryConfigurationListener;
import ch.dunes.vso.sdk.api.IPluginAdaptor;
import ch.dunes.vso.sdk.api.IPluginEventPublisher;
import ch.dunes.vso.sdk.api.IPluginFactory;
import ch.dunes.vso.sdk.api.IPluginNotificationHandler;
import ch.dunes.vso.sdk.api.IPluginPublisher;
import ch.dunes.vso.sdk.api.PluginLicense;
import ch.dunes.vso.sdk.api.PluginLicenseException;
import ch.dunes.vso.sdk.api.PluginWatcher;

import java.util.Hashtable;

import javax.security.auth.login.LoginException;

import org.apache.log4j.Logger;

public class MSPluginAdaptor implements IPluginAdaptor, IActiveDirectoryConfigurationListener {

    protected static Logger log = Logger.getLogger(MSPluginAdaptor.class);

    private String plugingName = "Unknonwn";

    /**
     * Static and keyed by session id, so all adaptor instances share one table; an entry stays
     * until uninstallPluginFactory removes it.
     */
    private static Hashtable<String, MSPluginFactory> FACTORIES_PER_SESSION = new Hashtable<String, MSPluginFactory>();

    @Override
    public IPluginFactory createPluginFactory(String sessionID, String username, String password, IPluginNotificationHandler notificationHandler) throws SecurityException,
            LoginException, PluginLicenseException {

        // 1. Reuse the factory already created for this session
        // ---------------------------------------
        if (FACTORIES_PER_SESSION.containsKey(sessionID)) {
            // A repeat call with the same session id returns the earlier factory and ignores the
            // new username, password and notification handler.
            return FACTORIES_PER_SESSION.get(sessionID);
        }

        // 2. Create plugin factory
        // ---------------------------------------
        MSPluginFactory newFactory = new MSPluginFactory(username, password, plugingName, sessionID, notificationHandler);

        ActiveDirectoryConfiguration cfg = ActiveDirectoryConfigurationManagerImpl.Instance.getConfiguration();
        newFactory.setAdHostConfiguration(cfg);
        FACTORIES_PER_SESSION.put(sessionID, newFactory);
        return newFactory;
    }

    /**
     * Entry point to Orchestrator
     * 
     * Here the AD plugin is uninstalled. The relevant AD connections must be closed.
     * 
     * @param plugin
     *      The MSPluginFactory to uninstall
     */
    @Override
    public void uninstallPluginFactory(IPluginFactory plugin) {

        // Only an instance of exactly MSPluginFactory is handled; subclasses and other factory
        // types are ignored.
        if (plugin.getClass().equals(MSPluginFactory.class)) {

            String sessionId = ((MSPluginFactory)plugin).getSessionId();

            if (FACTORIES_PER_SESSION.containsKey(sessionId)) {
                // destroy tears down the factory's directory tree before its entry leaves the
                // table, so later configuration changes no longer reach it.
                FACTORIES_PER_SESSION.get(sessionId).destroy();
                FACTORIES_PER_SESSION.remove(sessionId);
            }
        }
    }

    @Override
    public void registerEventPublisher(String sessionid, String publisherID, IPluginEventPublisher publisher) {

    }

    @Override
    public void unregisterEventPublisher(String sessionid, String publisherID, IPluginEventPublisher publisher) {

    }

    @Override
    public void installLicenses(PluginLicense[] licenses) throws PluginLicenseException {

    }

    /**
     * Entry point to Orchestrator
     * 
     * @param pluginName
     *      the pluginName
     */
    @Override
    public void setPluginName(String pluginName) {

        plugingName = pluginName;

        // initialize runs before addListener, so the adaptor listens to a manager already set up
        // for this plugin name. Factories created before this call keep the placeholder name.
        ActiveDirectoryConfigurationManagerImpl.Instance.initialize(pluginName);
        ActiveDirectoryConfigurationManagerImpl.Instance.addListener(this);
    }

    @Override
    public void addWatcher(PluginWatcher watcher) {

    }

    @Override
    public void removeWatcher(String watcherID) {

    }

    @Override
    public void setPluginPublisher(IPluginPublisher pluginPublisher) {

    }

    @Override
    public void onConfigurationChanged(ActiveDirectoryConfiguration newCfg) {

        for (MSPluginFactory factory : FACTORIES_PER_SESSION.values()) {

            log.debug("Reset Active Directory Host configuration for session " + factory.getSessionId());
            // Each factory tears down its old tree, reconnects with newCfg and invalidates
            // everything, so this loop can open one LDAP connection per session.
            factory.setAdHostConfiguration(newCfg);
        }
    }
}

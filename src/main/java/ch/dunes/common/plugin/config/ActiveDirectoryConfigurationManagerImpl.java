/*
 * Keeps one shared ActiveDirectoryConfiguration, reached through the static Instance, in step with
 * the plugin's stored properties file via SDKHelper, and tells registered listeners when it
 * changes. initialize(pluginName) comes first: it sets the name used by every load and save, then
 * reloads. reload reads the stored file or, when that file is missing, the bundled
 * /microsoft.properties defaults, which are also written back as the stored file.
 * updateConfiguration and reset change the in-memory config, save it, then pass that same instance
 * to each listener in registration order.
 */
package ch.dunes.common.plugin.config;

import ch.dunes.common.plugin.MSPluginFactory;
import ch.dunes.vso.sdk.helper.SDKHelper;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.LinkedList;
import java.util.Properties;

import org.apache.log4j.Logger;

public class ActiveDirectoryConfigurationManagerImpl implements ActiveDirectoryConfigurationManager {
    protected static final Logger log = Logger.getLogger(ActiveDirectoryConfigurationManagerImpl.class);

    /**
     * The constructor is package-private, so code outside this package reaches the manager only
     * through this instance.
     */
    public static final ActiveDirectoryConfigurationManagerImpl Instance = new ActiveDirectoryConfigurationManagerImpl();

    private String pluginName;

    /**
     * Final and never replaced: callers of getConfiguration and all listeners hold this same
     * object, which updates and reloads change in place.
     */
    private final ActiveDirectoryConfiguration config = new ActiveDirectoryConfiguration();
    private LinkedList<IActiveDirectoryConfigurationListener> listeners = new LinkedList<IActiveDirectoryConfigurationListener>();

    ActiveDirectoryConfigurationManagerImpl() {

    }

    public ActiveDirectoryConfiguration getConfiguration() {
        return config;
    }

    public void updateConfiguration(final ActiveDirectoryConfiguration newConfiguration) {
        // Keys the caller left out keep their current values; only the properties are copied, so
        // the caller's object is not kept.
        config.putAll(newConfiguration.getProperties());//restore client values to managed configuration (no duplicate)
        // Saving comes before notifying; a failed save is only logged, and listeners are still
        // notified with the unsaved values.
        saveConfiguration();
        sendConfigurationChanged(config);

    }

    private void sendConfigurationChanged(final ActiveDirectoryConfiguration newCfg) {
        for (IActiveDirectoryConfigurationListener listener : listeners) {
            listener.onConfigurationChanged(newCfg);
        }
    }

    private void saveConfiguration() {
        try {
            // Uses the name stored by initialize, so this depends on initialize having run.
            SDKHelper.savePropertiesForPluginName(config.getProperties(), pluginName);
        } catch (IOException e) {
            log.error("Active directory configuration can not be saved.", e);
        }
    }


    public void reload() {
        final Properties properties = loadConfiguration();
        // Reload merges as well: keys held in memory but absent from the loaded set stay; only
        // reset clears them.
        config.putAll(properties);
    }

    public String getPluginName() {
        return pluginName;
    }

    public void initialize(final String pluginName) {
        this.pluginName = pluginName;
        reload();
    }

    private Properties loadConfigurationDefaultValues() {
        final Properties properties = new Properties();
        try {
            // After loading, the defaults are written as the plugin's stored file, so later loads
            // find that file instead of coming back here; on IOException the partly filled set is
            // still returned.
            properties.load(this.getClass().getResourceAsStream("/microsoft.properties"));
            // if no properties where loaded create the properties file with the default values.
            SDKHelper.savePropertiesForPluginName(properties, pluginName);
        } catch (IOException e1) {
            log.error(MSPluginFactory.localErrorMessage.getResourceString("READ_WRITE_INITIAL_PROPERTIES"), e1);
            e1.printStackTrace();
        }
        return properties;
    }

    /**
     * Returns null when the file is missing, which makes loadConfiguration fall back to the bundled
     * defaults; other read failures return an empty set so the stored file is kept.
     */
    private Properties loadConfigurationFromDefaultLocation() {
        Properties properties = null;
        try {
            properties = SDKHelper.loadPropertiesForPluginName(pluginName);
        } catch (FileNotFoundException e) {
            // the first run.
            // load the default values.
            log.warn(MSPluginFactory.localErrorMessage.getResourceString("PROPERTIES_FILE_NOT_FOUND") + ": " + SDKHelper.getConfigurationPathForPluginName(pluginName));
        } catch (IOException e) {
            log.fatal(MSPluginFactory.localErrorMessage.getResourceString("LOAD_PROPERTIES"), e);
            properties = new Properties();
        }
        return properties;
    }


    private Properties loadConfiguration() {
        Properties properties = loadConfigurationFromDefaultLocation();
        if (properties == null) {
            properties = loadConfigurationDefaultValues();
        }
        return properties;
    }

    public void addListener(IActiveDirectoryConfigurationListener listener) {
        // There is no duplicate check: a listener added twice receives every notification twice.
        listeners.add(listener);
    }

    public void reset() {
        // All keys are cleared and the empty set is saved and sent to listeners.
        config.reset();
        saveConfiguration();
        sendConfigurationChanged(config);
    }
}

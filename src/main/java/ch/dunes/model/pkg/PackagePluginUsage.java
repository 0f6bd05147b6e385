package ch.dunes.model.pkg;

import ch.dunes.model.sdk.ModuleInfo;

import java.io.Serializable;

/**
 * A plug-in the elements of a package need, with the lowest version they were made with. The
 * plug-in installed on the current server is set with setCurrentPlugin to compare the versions.
 */
public class PackagePluginUsage implements Serializable {

    private static final long serialVersionUID = 1L;

    /** getVersionComparison when the plug-in is missing or older than required */
    public static final int PLUGIN_MISSING_OR_OLDER = -3;

    private final String pluginName;
    private final String pluginMinVersion;
    /**
     * Not serialized. After deserialization it is null, so the plug-in reads as missing until it
     * is set again.
     */
    private transient ModuleInfo currentPlugin;

    public PackagePluginUsage(String pluginName, String pluginMinVersion) {
        this.pluginName = pluginName;
        this.pluginMinVersion = pluginMinVersion;
    }

    public String getPluginName() {
        return pluginName;
    }

    public String getPluginMinVersion() {
        return pluginMinVersion;
    }

    public void setCurrentPlugin(ModuleInfo currentPlugin) {
        this.currentPlugin = currentPlugin;
    }

    /**
     * @return the version of the installed plug-in, or null when none was set
     */
    public String getServerVersion() {
        return currentPlugin == null ? null : currentPlugin.getModuleVersion();
    }

    /**
     * @return 0 when the installed plug-in has the required version, 1 when it is newer, and
     *         PLUGIN_MISSING_OR_OLDER when it is missing or older
     */
    public int getVersionComparison() {
        if (currentPlugin == null) {
            return PLUGIN_MISSING_OR_OLDER;
        }
        // compareVersion gives -1, 0 or 1, so the result is 0, 1 or PLUGIN_MISSING_OR_OLDER:
        // server 2.1 against minimum 2.0.5 gives 1. A plug-in set without a version counts as
        // older, unless the minimum is null too.
        int cmp = PackageHelper.compareVersion(getServerVersion(), pluginMinVersion);
        return cmp < 0 ? PLUGIN_MISSING_OR_OLDER : cmp;
    }

    @Override
    public String toString() {
        return pluginName + " " + pluginMinVersion;
    }
}

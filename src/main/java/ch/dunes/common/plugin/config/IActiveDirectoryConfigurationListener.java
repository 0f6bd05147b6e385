/*
 * Called with the managed configuration after each update or reset.
 */
package ch.dunes.common.plugin.config;

public interface IActiveDirectoryConfigurationListener {
    public void onConfigurationChanged(final ActiveDirectoryConfiguration config);
}

package ch.dunes.common.plugin.config;

/**
 * Owns the live configuration; callers pass in transfer objects whose values are merged in.
 */
public interface ActiveDirectoryConfigurationManager {
    /**
     * Notifies manager that configuration deserves to be updated/saved.
     * <br>Warn: Do not reuse the configuration instance, it's only a data transfer object.
     * @param newConfiguration configuration to update the current configuration.
     */
    public void updateConfiguration(final ActiveDirectoryConfiguration newConfiguration);

    /**
     * Returns the managed instance itself, not a copy.
     */
    public ActiveDirectoryConfiguration getConfiguration();

    /**
     * Tells the manager to reload the current configuration.
     */
    public void reload();

    /**
     * Resets the current configuration.
     */
    public void reset();
}

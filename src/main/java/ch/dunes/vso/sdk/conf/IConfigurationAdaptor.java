package ch.dunes.vso.sdk.conf;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The configuration side of a plug-in: the server's configuration tool loads, saves and validates
 * the plug-in settings through it. A null stream means the plug-in's own stored settings.
 */
public interface IConfigurationAdaptor {

	void setPluginName(String pluginName);

	/**
	 * Reads from the stream, or from the plug-in's own stored settings when the stream is null.
	 */
	void loadConfiguration(InputStream stream) throws IOException;

	void saveConfiguration(OutputStream stream) throws IOException;

	/**
	 * The problems found, none when the configuration is usable.
	 */
	ConfigurationError[] validateConfiguration();
}

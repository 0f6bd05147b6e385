package ch.dunes.vso.sdk.helper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * Where plug-ins keep their settings: one file per plug-in, "plugins/_VSO_[name].cfg" in the
 * server configuration folder (the "conf" folder of jboss.server.home.dir, else of the
 * installation's server under ch.dunes.install-path, else "conf" in the working folder).
 */
public class SDKHelper {

	public static String getConfigurationPathForPluginName(String pluginName) {
		// For plug-in "ssh" with jboss.server.home.dir set to /srv/x, the path is
		// /srv/x/conf/plugins/_VSO_ssh.cfg.
		return new File(new File(getConfigurationFolder(), "plugins"), "_VSO_" + pluginName + ".cfg").getPath();
	}

	/**
	 * Throws FileNotFoundException when the plug-in has no settings yet.
	 */
	public static Properties loadPropertiesForPluginName(String pluginName) throws IOException {
		Properties properties = new Properties();
		InputStream in = new FileInputStream(getConfigurationPathForPluginName(pluginName));
		try {
			// Properties.load reads the format Properties.store writes.
			properties.load(in);
		} finally {
			// Closed in finally so a failed load does not leave the file open.
			in.close();
		}
		return properties;
	}

	/**
	 * Replaces the plug-in settings; the folder is created when needed.
	 */
	public static void savePropertiesForPluginName(Properties properties, String pluginName) throws IOException {
		File file = new File(getConfigurationPathForPluginName(pluginName));
		File folder = file.getParentFile();
		// isDirectory is tested first because mkdirs returns false when the folder already exists.
		if (!folder.isDirectory() && !folder.mkdirs()) {
			throw new IOException("Unable to create the folder " + folder);
		}
		// Opening the stream truncates any existing file, so the old settings are gone even if
		// store then fails.
		OutputStream out = new FileOutputStream(file);
		try {
			properties.store(out, "Settings of plug-in " + pluginName);
		} finally {
			out.close();
		}
	}

	private static File getConfigurationFolder() {
		// The system properties are read on every call, so the folder follows later changes to
		// them.
		String serverHome = System.getProperty("jboss.server.home.dir");
		if (serverHome != null) {
			return new File(serverHome, "conf");
		}
		String installPath = System.getProperty("ch.dunes.install-path");
		if (installPath != null) {
			return new File(installPath, "app-server/server/vmo/conf");
		}
		return new File(System.getProperty("user.dir"), "conf");
	}
}

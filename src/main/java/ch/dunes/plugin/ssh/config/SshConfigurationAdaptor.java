/*
 * Plugs the SSH plugin into the host's web configuration. It reports the web-app context path and
 * holds the plugin name and a web-configuration flag. The key-listener callbacks and the save and
 * load hooks have empty bodies.
 */
package ch.dunes.plugin.ssh.config;

import ch.dunes.vso.sdk.conf.ConfigurationError;
import ch.dunes.vso.sdk.conf.WebConfigurationAdaptor;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.log4j.Logger;

public class SshConfigurationAdaptor implements WebConfigurationAdaptor, KeyListener {
	protected Logger log = Logger.getLogger(SshConfigurationAdaptor.class);
	protected String pluginName;
	private static String WEB_APP = "/o11nplugin-ssh-config";
	private boolean webConfiguration = false;

	public String getWebAppContext() {
		return WEB_APP;
	}

	public void setPluginName(String pluginName) {
		this.pluginName = pluginName;
	}

	public void keyPressed(KeyEvent e) {
	}

	public void keyReleased(KeyEvent e) {
	}

	public void keyTyped(KeyEvent e) {
	}

	public boolean isWebConfiguration() {
		return webConfiguration;
	}

	public void setWebConfiguration(boolean webConfiguration) {
		this.webConfiguration = webConfiguration;
	}

	/**
	 * Returns null rather than an array, so callers receive no error list at all.
	 */
	public ConfigurationError[] validateConfiguration() {
		return null;
	}

	public void saveConfiguration(OutputStream stream) throws IOException {
	}

	public void loadConfiguration(InputStream stream) throws IOException {
	}
}

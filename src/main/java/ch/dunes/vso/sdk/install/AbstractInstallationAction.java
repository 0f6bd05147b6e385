package ch.dunes.vso.sdk.install;

import ch.dunes.model.client.IVSOFactoryClient;

/**
 * A step the server performs when it installs a plug-in (declared by the "action" elements of the
 * plug-in descriptor). The plug-in class loader gives access to the plug-in's resources.
 */
public abstract class AbstractInstallationAction {

	/**
	 * Null until set; the install-package action treats a null loader as a missing resource.
	 */
	private ClassLoader pluginClassLoader;

	public ClassLoader getPluginClassLoader() {
		return pluginClassLoader;
	}

	public void setPluginClassLoader(ClassLoader pluginClassLoader) {
		this.pluginClassLoader = pluginClassLoader;
	}

	/**
	 * The text that names the step to the user.
	 */
	public abstract String getDisplayName();

	/**
	 * Performs the step for the named plug-in; false when it could not be done and the
	 * installation must stop.
	 */
	public abstract boolean performInstallation(String moduleName, IVSOFactoryClient factory) throws InstallationException;
}

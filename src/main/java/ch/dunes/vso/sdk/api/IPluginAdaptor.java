package ch.dunes.vso.sdk.api;

import javax.security.auth.login.LoginException;

/**
 * Entry point of a plug-in: the server instantiates the adaptor class named in the plug-in
 * descriptor (finder-datasource adaptor-class), calls setPluginName and setPluginPublisher once,
 * then createPluginFactory for each session.
 */
public interface IPluginAdaptor {

	/**
	 * Called once for each server session; the factory reports its changes through the given
	 * handler.
	 */
	IPluginFactory createPluginFactory(String sessionId, String username, String password, IPluginNotificationHandler notificationHandler)
			throws SecurityException, LoginException, PluginLicenseException;

	void uninstallPluginFactory(IPluginFactory factory);

	void setPluginName(String pluginName);

	void setPluginPublisher(IPluginPublisher pluginPublisher);

	void installLicenses(PluginLicense[] licenses) throws PluginLicenseException;

	/**
	 * The publisher is tied to one object (type, id); unregister it with the same three values.
	 */
	void registerEventPublisher(String type, String id, IPluginEventPublisher publisher);

	void unregisterEventPublisher(String type, String id, IPluginEventPublisher publisher);

	void addWatcher(PluginWatcher watcher);

	/**
	 * Watchers are added as objects but removed by their id alone.
	 */
	void removeWatcher(String watcherId);
}

package ch.dunes.vso.sdk.api;

import javax.security.auth.login.LoginException;

/**
 * An adaptor that logs in with the user's token instead of a user name and password. A null token
 * asks for an anonymous session.
 */
public interface ITokenPluginAdaptor extends IPluginAdaptor {

	/**
	 * Used instead of the user name and password variant of createPluginFactory.
	 */
	IPluginFactory createPluginFactory(String sessionId, IUserToken token, IPluginNotificationHandler notificationHandler)
			throws SecurityException, LoginException, PluginLicenseException;

	/**
	 * Handed in by the server before use.
	 */
	void setAuthenticationService(IAuthenticationService authenticationService);
}

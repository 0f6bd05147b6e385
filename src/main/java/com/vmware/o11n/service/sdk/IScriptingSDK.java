package com.vmware.o11n.service.sdk;

import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.util.DunesServerException;

/**
 * The server's plug-in service: installs what the loaded plug-ins ship (packages and the like)
 * through the server's own client.
 */
public interface IScriptingSDK {

	/**
	 * The factory is the client through which the installation reaches the server.
	 */
	void performPluginServerInstallation(IVSOFactoryClient factory) throws DunesServerException;
}

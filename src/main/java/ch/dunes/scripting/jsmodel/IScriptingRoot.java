package ch.dunes.scripting.jsmodel;

import ch.dunes.model.client.IVSOFactoryClient;

/**
 * The top scope of a script run: gives the factory of the session the script runs for.
 */
public interface IScriptingRoot {

	IVSOFactoryClient getVSOFactoryClient();
}

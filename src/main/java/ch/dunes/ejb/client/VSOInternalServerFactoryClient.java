package ch.dunes.ejb.client;

import ch.dunes.model.client.VSOFactoryClient;

/**
 * The server's client to itself, which plug-in installation and plug-in resources go through;
 * the server registers it as a bean and connects it with the internal user's token.
 */
public class VSOInternalServerFactoryClient extends VSOFactoryClient {
}

package ch.dunes.model.client;

/**
 * Told by a VSOFactoryClient about its connection and the server's notifications.
 */
public interface VSOFactoryClientListener {

    /** Every message received from the server. */
    void factoryJMSReceived(VSOFactoryClient factory, VSOFactoryMessage message);

    /** A change of a model object held by the client. */
    void factoryObjectsChanged(VSOFactoryClient factory, VSOFactoryChangeToken token);

    /**
     * The client is passed to every callback, so one listener can serve several clients.
     */
    void factoryConnectionAvailable(VSOFactoryClient factory);

    /** The link to the server is lost. */
    void factoryConnectionLost(VSOFactoryClient factory, Exception ex);

    void factoryError(VSOFactoryClient factory, Exception ex);
}

package ch.dunes.model.client;

import ch.dunes.query.DunesQueryResult;
import ch.dunes.util.DunesServerException;

import java.rmi.RemoteException;

/**
 * The log events of the server a client is connected to.
 */
public class LogFactory {

    private final VSOFactoryClient client;

    public LogFactory(VSOFactoryClient client) {
        this.client = client;
    }

    /**
     * The events matching the query; the result holds LogEvent objects.
     */
    public DunesQueryResult fetchLogEvents(LogQuery query) throws RemoteException, DunesServerException {
        // Goes to the server through the client's current connection; the client throws
        // IllegalStateException when it is not connected.
        return client.fetchLogEvents(query);
    }
}

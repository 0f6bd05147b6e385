package ch.dunes.model;

import ch.dunes.util.DunesServerException;

import java.rmi.RemoteException;

/**
 * Something whose server session is kept open by calling keepAlive now and then.
 */
public interface IKeepAliveAdapter {

    /**
     * Call it often enough that the server session does not close between calls.
     */
    void keepAlive() throws RemoteException, DunesServerException;
}

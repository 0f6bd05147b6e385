package ch.dunes.model;

import ch.dunes.locking.LockingInfo;
import ch.dunes.util.DunesServerException;

import java.rmi.RemoteException;

/**
 * Edit locks kept by the server, so that two users do not edit the same element at once.
 */
public interface ILockingServiceRemote {

    /**
     * Takes the lock on the object for the owner; fails when another owner holds it.
     * 
     * @param id id of the locked object
     * @param owner who takes the lock
     * @param description shown to the others
     * @param uri URI of the locked object
     */
    LockingInfo tryLockRemote(String id, String owner, String description, String uri)
            throws RemoteException, DunesServerException;

    boolean hasLockRemote(String id) throws RemoteException, DunesServerException;

    void unlockRemote(LockingInfo lock) throws RemoteException, DunesServerException;
}

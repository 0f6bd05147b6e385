package ch.dunes.model.users;

import ch.dunes.model.IObjectFactory;
import ch.dunes.query.DunesQuery;
import ch.dunes.query.DunesQueryResult;
import ch.dunes.util.DunesServerException;

import java.rmi.RemoteException;

/**
 * Calls can fail remotely (RemoteException) or on the server (DunesServerException).
 */
public interface IUserManagementFactory extends IObjectFactory {

    /**
     * Searches the users and groups of the directory; the result holds LdapElement objects.
     */
    DunesQueryResult searchLdapElements(DunesQuery query) throws RemoteException, DunesServerException;
}

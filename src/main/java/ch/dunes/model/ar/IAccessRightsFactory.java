/*
 * Declares a factory that inserts access rights, giving back an AccessRights, and deletes them;
 * both calls may fail remotely or on the server.
 */
package ch.dunes.model.ar;

import ch.dunes.model.IObjectFactory;
import ch.dunes.util.DunesServerException;

import java.rmi.RemoteException;

public interface IAccessRightsFactory extends IObjectFactory {

    AccessRights insertAccessRights(AccessRights accessRights) throws RemoteException, DunesServerException;

    void deleteAccessRights(AccessRights accessRights) throws RemoteException, DunesServerException;
}

package ch.dunes.model.pkg.impexp;

import ch.dunes.util.DunesServerException;

import java.rmi.RemoteException;

/**
 * The package library of the server: package files kept on the server, ready to be imported.
 */
public interface IPackageImportFactory {

    /**
     * One info for each package file held in the library.
     */
    PackageInfo[] getLibraryPackageInfos() throws RemoteException, DunesServerException;
}

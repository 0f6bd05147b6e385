package ch.dunes.model.resource;

import ch.dunes.model.IObjectFactory;
import ch.dunes.util.DunesServerException;

import java.rmi.RemoteException;

/**
 * Resource calls on top of the generic object factory. The count adds both kinds: 2 sub folders
 * and 3 elements give 5.
 */
public interface IResourceElementFactory extends IObjectFactory {

    /**
     * Number of sub-categories and elements of the category.
     */
    int getChildsCountForResourceElementCategory(ResourceElementCategory category)
            throws RemoteException, DunesServerException;
}

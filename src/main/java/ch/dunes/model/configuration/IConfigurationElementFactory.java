package ch.dunes.model.configuration;

import ch.dunes.model.IObjectFactory;
import ch.dunes.model.dunes.IContentApproval;
import ch.dunes.util.DunesServerException;

import java.rmi.RemoteException;

/**
 * Configuration element operations added to the general object factory. Each call goes to the
 * server and can fail with a RemoteException.
 */
public interface IConfigurationElementFactory extends IObjectFactory {

    /**
     * Number of sub-categories and elements of the category.
     */
    int getChildsCountForConfigurationElementCategory(ConfigurationElementCategory category)
            throws RemoteException, DunesServerException;

    /**
     * Saves the element's own fields and its content (the XML of its attributes).
     */
    void updateConfigurationElementWithContent(ConfigurationElement element, IContentApproval content)
            throws RemoteException, DunesServerException;
}

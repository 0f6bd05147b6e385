/*
 * Directory object that holds other objects: typed child lists, searches by filter, a computer
 * lookup by name, and user creation at three levels of detail.
 */
package ch.dunes.ad.object.interfaces;

import ch.dunes.ad.ADException;
import ch.dunes.vso.sdk.api.query.QuerySpec;

import java.util.List;

public interface IContainer extends IADBase {

    public List<IUser> getUsers();

    public List<IUserGroup> getUserGroups();

    public List<IComputer> getComputers();

    public List<? extends IContainer> getContainers();

    public List<? extends IContainer> getOrganizationalUnits();

    public List<? extends IADBase> getOther();
    
    /**
     * Takes a filter and a base distinguished name; sizeLimit is a boxed Long, so a caller may
     * pass null.
     */
    public List<Object> search(String filter, String baseDn, boolean associateDns, Long sizeLimit);
    
    public List<Object> search(String filter, QuerySpec querySpec);

    public IComputer searchComputer(String name);

    public void createUser(String name, String accountName, String principalName) throws ADException;

    public void createUserWithPassword(String name, String accountName, String password, String principalName) throws ADException;

    public void createUserWithDetails(String name, String accountName, String password, String surname, String givenName, String principalName) throws ADException;

}

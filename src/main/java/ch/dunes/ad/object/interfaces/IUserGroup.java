/*
 * Group contract: reads member users and groups and the groups containing this one, and adds or
 * removes members in bulk.
 */
package ch.dunes.ad.object.interfaces;

import ch.dunes.ad.ADException;
import ch.dunes.ad.object.User;
import ch.dunes.ad.object.UserGroup;

public interface IUserGroup extends IADBase {

    public User[] getUserMembers();

    public UserGroup[] getGroupMembers();

    public UserGroup[] getMemberOf();

    public void addElements(IADBase[] elements) throws ADException;

    public void removeElements(IADBase[] elements) throws ADException;

}

/*
 * Holds a set of directory objects that are added and removed one at a time, and lists them by
 * kind.
 */
package ch.dunes.ad.object.interfaces;

import ch.dunes.common.object.interfaces.IBase;

import java.util.List;

public interface IFavoritesManager extends IBase {

    public void addFavorite(IADBase ep);

    public void removeFavorite(IADBase ep);

    public List<IUser> getUsers();

    public List<IUserGroup> getUserGroups();

    public List<IComputer> getComputers();
    
    public List<IGroup> getGroup();

    public List<IOU> getOU();

}

/*
 * Directory user account: names, logon times, identifiers, account flags, setters for the display
 * and given names, and the groups containing the user.
 */
package ch.dunes.ad.object.interfaces;

import ch.dunes.ad.ADException;
import ch.dunes.ad.object.UserGroup;

public interface IUser extends IADBase {

    public String getDisplayName();

    public void setDisplayName(String displayName);

    public String getGivenName();

    public void setGivenName(String givenName);

    public String getLastLogon();

    public String getLastLogoff();

    public String getObjectClass();

    public String getObjectUID();

    public String getSID();

    public int getPrimaryGroupID();

    public String getAccountName();

    public int getUserAccountControl();

    public String getUserPrincipalName();

    public void setUserPrincipalName(String principalName) throws ADException;

    /**
     * Returns the concrete UserGroup class, which ties this interface to the implementation
     * package.
     */
    public UserGroup[] getMemberOf();

}

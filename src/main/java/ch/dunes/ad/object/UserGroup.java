/*
 * Wraps a directory group entry and resolves its membership. The member attribute is read from the
 * entry's cached attributes, and each distinguished name in it is looked up through the plugin
 * factory as a ComputerAD, then as a User, then as a UserGroup. The results are sorted into three
 * arrays that the getters share. Each getter first calls refresh() once the refresh interval has
 * passed; refresh() nulls groupMembers, so the next call rebuilds all three member arrays.
 * Membership changes are sent as add or remove modifications of the member attribute through the
 * parent item's applyModification.
 */
package ch.dunes.ad.object;

import ch.dunes.ad.ADException;
import ch.dunes.ad.object.interfaces.IADBase;
import ch.dunes.ad.object.interfaces.IUserGroup;
import ch.dunes.common.object.interfaces.ICredentials;
import ch.dunes.common.plugin.MSPluginFactory;
import ch.dunes.vso.sdk.api.IPluginNotificationHandler;
import ch.dunes.vso.sdk.api.ScriptingAttribute;
import ch.dunes.vso.sdk.api.ScriptingFunction;
import ch.dunes.vso.sdk.api.ScriptingParameter;

import java.util.Vector;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.DirContext;
import javax.naming.directory.ModificationItem;

public class UserGroup extends ADLeafElement implements IUserGroup {

    /**
     * These caches are filled together by refreshMembers, and a null groupMembers is the only
     * signal that all three must be rebuilt.
     */
    protected UserGroup[] groupMembers;
    protected UserGroup[] memberOf;
    protected User[] userMembers;
    protected Computer[] computerMembers;

    /**
     * Creates a new instance of UserGroup
     * 
     * @param ctx
     * @param attrib
     * @throws javax.naming.NamingException
     */
    public UserGroup(ICredentials credentials, DirContext ctx, Attributes attrib, IADBase parent, IPluginNotificationHandler notificationHandler, MSPluginFactory factory) throws NamingException {
        super(credentials, ctx, attrib, parent, notificationHandler, factory);
    }

    /**
     * Rebuilds the three member arrays from the member attribute, but only while groupMembers is
     * null, so repeated getter calls between refreshes reuse one lookup pass. A NamingException is
     * logged and leaves the arrays as they were, which is null right after refresh(). An entry
     * without a member attribute makes attrib null, and getAll() then throws a
     * NullPointerException that the getters' broad catch turns into an empty array.
     */
    protected void refreshMembers() {
        if (this.groupMembers == null) {
            try {
                Attribute attrib = this.attributes.get("member");
                Vector<UserGroup> groups = new Vector<UserGroup>();
                Vector<User> users = new Vector<User>();
                Vector<Computer> computers = new Vector<Computer>();
                // The cast to String assumes that every member value is a distinguished-name
                // string.
                for (NamingEnumeration<?> memberOf = attrib.getAll(); memberOf.hasMoreElements();) {
                    String dsName = (String) memberOf.nextElement();
                    // Lookup order matters: a name resolved as a computer is never tried as a user
                    // or a group, a name resolved as a user is never tried as a group, and names
                    // that no finder resolves are dropped. The key joins type and name, so
                    // CN=A,DC=x is looked up as ComputerAD:CN=A,DC=x.
                    Computer computer = (Computer) this.factory.find("ComputerAD", "ComputerAD:" + dsName);
                    if (computer != null) {
                        computers.add(computer);
                    } else {
                        User user = (User) this.factory.find("User", "User:" + dsName);
                        if (user != null) {
                            users.add(user);
                        } else {

                            UserGroup group = (UserGroup) this.factory.find("UserGroup", "UserGroup:" + dsName);
                            if (group != null) {
                                groups.add(group);
                            }
                        }
                    }

                }

                // The typed arrays are sized to their vectors, so a group with no members of one
                // kind gets an empty array rather than null.
                this.groupMembers = groups.toArray(new UserGroup[groups.size()]);
                this.userMembers = users.toArray(new User[users.size()]);
                this.computerMembers = computers.toArray(new Computer[computers.size()]);
            } catch (NamingException e) {
                log.warn(e.getMessage());
                log.debug(e.getMessage(), e);
            }
        }
    }

    /**
     * Gets the groups that are members of the current group
     * 
     * @return
     */
    @Override
    @ScriptingAttribute(value = "Gets the groups that are members of the current group")
    public UserGroup[] getGroupMembers() {

        // Any exception from refresh() or the member lookup, including the missing member
        // attribute case, gives an empty array instead of reaching the scripting caller.
        try {
            if (!isRefreshed()) {
                this.refresh();
            }
            refreshMembers();
        } catch (Exception ex) {
            log.error("getGroupMember(): " + ex.getMessage());
            return new UserGroup[0];
        }
        return groupMembers;
    }

    /**
     * Gets the users that are members of the current group
     * 
     * @return
     */
    @Override
    @ScriptingAttribute(value = "Gets the users that are members of the current group")
    public User[] getUserMembers() {

        try {
            if (!isRefreshed()) {
                this.refresh();
            }
            refreshMembers();
        } catch (Exception ex) {
            log.error("getUserMember(): " + ex.getMessage());
            return new User[0];
        }

        return userMembers;
    }

    /**
     * Gets the computers that are members of the current group
     * 
     * @return
     */
    @ScriptingAttribute(value = "Gets the computers that are members of the current group")
    public Computer[] getComputerMembers() {

        // The computer list depends on refreshMembers, so it is rebuilt only in the same pass as
        // the group and user lists.
        try {
            if (!isRefreshed()) {
                this.refresh();
            }
            refreshMembers();
        } catch (Exception ex) {
            log.error("getComputerMember(): " + ex.getMessage());
            return new Computer[0];
        }

        return computerMembers;
    }

    @Override
    @ScriptingAttribute(value = "Get the group of which current group is member")
    public UserGroup[] getMemberOf() {
        // Unlike the member getters, this method does not catch exceptions thrown by refresh().
        if (!this.isRefreshed()) {
            this.refresh();
        }
        if (memberOf == null) {
            try {
                Attribute attrib = this.attributes.get("memberOf");
                // An entry with no memberOf attribute belongs to no group and gets an empty array.
                if (attrib == null) {
                    return new UserGroup[0];
                }
                Vector<UserGroup> groups = new Vector<UserGroup>();
                for (NamingEnumeration<?> memberOf = attrib.getAll(); memberOf.hasMoreElements();) {
                    String dsName = (String) memberOf.nextElement();
                    // Only the UserGroup finder is tried, and names it cannot resolve are left out
                    // of the result.
                    UserGroup group = (UserGroup) this.factory.find("UserGroup", "UserGroup:" + dsName);
                    if (group != null) {
                        groups.add(group);
                    }
                }
                return groups.toArray(new UserGroup[0]);
            } catch (NamingException e) {
                // A NamingException while reading the values gives null rather than an empty
                // array, so callers must handle both.
                return null;
            }
        }
        return memberOf;
    }

    /**
     * Runs the base refresh first, then drops the cached membership so the next getter call
     * rebuilds it.
     */
    public void refresh() {
        super.refresh();
        this.userMembers = null;
        this.groupMembers = null;
        this.memberOf = null;
    }

    /**
     * Adds elements to the group
     * 
     * @param elements
     *            all elements to add to the group
     * @throws ch.dunes.ad.ADException
     */
    @Override
    @ScriptingFunction(value = "Adds elements to the group")
    public void addElements(@ScriptingParameter(value = "elements: all elements to add to the group") IADBase[] elements) throws ADException {
        // Builds one ADD_ATTRIBUTE item per element, each carrying that element's distinguished
        // name as a member value, and hands all of them to the parent in a single
        // applyModification call. An empty array sends zero items. An ADException from
        // getDistinguishedName stops the method before anything is applied.
        ModificationItem[] mods = new ModificationItem[elements.length];
        for (int i = 0; i < elements.length; i++) {
            mods[i] = new ModificationItem(
                    DirContext.ADD_ATTRIBUTE,
                    new BasicAttribute("member", elements[i].getDistinguishedName()));
        }

        this.getParentItem().applyModification(this, mods);
    }

    /**
     * Removes elements from the group
     * 
     * @param elements
     *            all elements to remove from the group
     * @throws ch.dunes.ad.ADException
     */
    @Override
    @ScriptingFunction(value = "Removes elements from the group")
    public void removeElements(@ScriptingParameter(value = "elements: all elements to remove from the group") IADBase[] elements) throws ADException {
        // Mirrors addElements with REMOVE_ATTRIBUTE, so only the listed distinguished names are
        // removed from member and the rest of the attribute stays.
        ModificationItem[] mods = new ModificationItem[elements.length];
        for (int i = 0; i < elements.length; i++) {
            mods[i] = new ModificationItem(
                    DirContext.REMOVE_ATTRIBUTE,
                    new BasicAttribute("member", elements[i].getDistinguishedName()));
        }

        this.getParentItem().applyModification(this, mods);
    }

    /**
     * Gets if this object's second objectClass is "group".
     * 
     * @return
     */
    @Override
    public boolean isDnCorrect() {
        try {
            // The check is positional: objectClass values [top, group] pass, while [group] on its
            // own or a list with group in third place fail. An ADException while reading the
            // attribute counts as not a group.
            String classes[] = this.getArrayAttribute("objectClass");
            return classes.length >= 2 && classes[1].compareTo("group") == 0;
        } catch (ADException e) {
            return false;
        }
    }

    /**
     * Gets if this class can handle the given object classes.
     * 
     * @param classes
     * @return
     */
    public static boolean isDnCorrect(String[] classes) {
        // Applies the same positional rule to a given array without needing an instance; a null
        // array throws NullPointerException.
        return classes.length >= 2 && classes[1].compareTo("group") == 0;
    }
}

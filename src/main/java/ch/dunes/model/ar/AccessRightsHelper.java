package ch.dunes.model.ar;

import ch.dunes.login.ldap.LdapElement;
import ch.dunes.login.ldap.LdapGroup;
import ch.dunes.login.ldap.LdapUser;
import ch.dunes.model.ServerDunesObject;
import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.client.VSOFactoryClient;
import ch.dunes.model.task.Task;
import ch.dunes.model.users.VSOUser;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The rights of the connected user over an element. An administrator may do everything; so may
 * anyone on an element that no access rights restrict (on it or on its parents). Otherwise the
 * user has the rights given to the user or to a group the user belongs to. On the server root,
 * only an administrator may change things. Over no element there are no rights.
 */
public class AccessRightsHelper {

    private static final Logger log = LoggerFactory.getLogger(AccessRightsHelper.class);

    /** Key of the connected user's directory entry among the client's custom objects. */
    private static final String LDAP_USER_KEY = AccessRightsHelper.class.getName() + ".ldapUser";

    /**
     * On the server root a non-administrator gets view, inspect and execute, never change or
     * administrate.
     */
    private static final String ROOT_USER_RIGHTS = "" + AccessRights.VIEW + AccessRights.INSPECT + AccessRights.EXECUTE;

    private AccessRightsHelper() {
    }

    public static ClientObjectAccessRights getAccessRightsOver(Object object) {
        if (object == null) {
            // An empty string grants no right at all.
            return new ClientObjectAccessRights("");
        }
        if (object instanceof ServerDunesObject) {
            VSOUser user = ((ServerDunesObject) object).getLoggedUser();
            // Here a user that cannot be read gets the root user rights, not all rights.
            return new ClientObjectAccessRights(user != null && user.hasAdminRights() ? null : ROOT_USER_RIGHTS);
        }
        // An element that takes no access rights, or whose factory is not a client one, is
        // unrestricted.
        if (!(object instanceof IAccessRightsOwner) || !(((IAccessRightsOwner) object).getFactory() instanceof IVSOFactoryClient)) {
            return new ClientObjectAccessRights(null);
        }
        IAccessRightsOwner owner = (IAccessRightsOwner) object;
        IVSOFactoryClient factory = (IVSOFactoryClient) owner.getFactory();
        VSOUser user = factory.getVSOUser();
        // An unknown user or an administrator is unrestricted.
        if (user == null || user.hasAdminRights()) {
            return new ClientObjectAccessRights(null);
        }
        List<AccessRights> all = new ArrayList<AccessRights>();
        // Rights given on the element and on every parent add up; the walk stops at the first null
        // parent.
        for (IAccessRightsOwner current = owner; current != null; current = current.getAccessRightsParent()) {
            Collection<AccessRights> given = current.getAccessRights();
            if (given != null) {
                all.addAll(given);
            }
        }
        // With nothing given anywhere on the chain, the element stays open.
        if (all.isEmpty()) {
            return new ClientObjectAccessRights(null);
        }
        StringBuilder rights = new StringBuilder();
        LdapUser ldapUser = getLdapUser(factory, user);
        for (AccessRights ar : all) {
            if (appliesTo(ar, user, ldapUser) && ar.getRights() != null) {
                // Letters are concatenated with duplicates kept, since only presence is checked:
                // "r" for the user and "rc" for a group give "rrc".
                rights.append(ar.getRights());
            }
        }
        // When rights exist but none applies, the empty string denies everything.
        return new ClientObjectAccessRights(rights.toString());
    }

    private static boolean appliesTo(AccessRights ar, VSOUser user, LdapUser ldapUser) {
        // A direct match compares distinguished names without regard to case.
        if (ar.getLdapNamespace() != null && ar.getLdapNamespace().equalsIgnoreCase(user.getDistinguishedName())) {
            return true;
        }
        LdapElement element = ar.getLdapElements();
        // A group grants rights only when the user's own entry could be read.
        return ldapUser != null && element instanceof LdapGroup && ldapUser.isMemberOfGroup((LdapGroup) element);
    }

    /**
     * The user's directory entry (with the groups), read once per connection.
     */
    private static LdapUser getLdapUser(IVSOFactoryClient factory, VSOUser user) {
        // Kept among the client's custom objects, so the directory is asked once per connection; a
        // failed read is not kept and is tried again.
        LdapUser ldapUser = (LdapUser) factory.getCustomObject(LDAP_USER_KEY);
        if (ldapUser == null && user.getDistinguishedName() != null) {
            try {
                ldapUser = factory.getLdapUser(user.getDistinguishedName());
                factory.setCusomObject(LDAP_USER_KEY, ldapUser);
            } catch (Exception e) {
                log.warn("Unable to read the groups of " + user.getDistinguishedName() + ": " + e.getMessage(), e);
            }
        }
        return ldapUser;
    }

    public static boolean canView(Object object) {
        return getAccessRightsOver(object).canView();
    }

    public static boolean canInspect(Object object) {
        return getAccessRightsOver(object).canInspect();
    }

    public static boolean canExecute(Object object) {
        return getAccessRightsOver(object).canExecute();
    }

    public static boolean canEdit(Object object) {
        return getAccessRightsOver(object).canEdit();
    }

    public static boolean canAdmin(Object object) {
        return getAccessRightsOver(object).canAdmin();
    }

    /**
     * Whether the connected user scheduled the task (false when the server cannot tell).
     */
    public static boolean isOwnedByUser(Task task) {
        // Only a VSOFactoryClient can ask the server who owns the task.
        if (!(task.getFactory() instanceof VSOFactoryClient)) {
            return false;
        }
        VSOFactoryClient factory = (VSOFactoryClient) task.getFactory();
        try {
            return factory.isOwnedByUser(task, factory.getVSOUser());
        } catch (Exception e) {
            log.warn("Unable to check the owner of task " + task.getId() + ": " + e.getMessage(), e);
            return false;
        }
    }
}

/*
 * Checks how AccessRightsHelper combines the access rights of an element and its parent for the
 * user of a client factory. The client is a dynamic proxy that answers only the user lookups and a
 * map of custom objects; any other call throws. Owner is a minimal IAccessRightsOwner holding a
 * list of AccessRights and a parent link, and give adds one entry per call for either a group or a
 * user namespace.
 */
package ch.dunes.model.ar;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.dunes.login.ldap.LdapGroup;
import ch.dunes.login.ldap.LdapUser;
import ch.dunes.model.IObjectFactory;
import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.users.VSOUser;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class AccessRightsHelperTest {

    /**
     * The admin flag goes into the VSOUser, and the LDAP user returned belongs to the ops group
     * only, so rights given to other groups must not reach it.
     */
    private static IVSOFactoryClient client(boolean admin) {
        Map<Object, Object> custom = new HashMap<Object, Object>();
        return (IVSOFactoryClient) Proxy.newProxyInstance(IVSOFactoryClient.class.getClassLoader(),
                new Class<?>[] { IVSOFactoryClient.class }, (proxy, method, args) -> {
                    switch (method.getName()) {
                    case "getVSOUser":
                        return new VSOUser("bob", "bob", "cn=bob", "bob", "Bob", admin);
                    case "getLdapUser":
                        LdapUser user = new LdapUser("cn=bob", "bob");
                        user.addMemberOf("cn=ops");
                        return user;
                    // getCustomObject and setCusomObject share one map per client, so what one
                    // call stores a later call reads.
                    case "getCustomObject":
                        return custom.get(args[0]);
                    case "setCusomObject":
                        custom.put(args[0], args[1]);
                        return null;
                    default:
                        throw new UnsupportedOperationException(method.getName());
                    }
                });
    }

    private static class Owner implements IAccessRightsOwner {
        private final IObjectFactory factory;
        private final IAccessRightsOwner parent;
        private final List<AccessRights> rights = new ArrayList<AccessRights>();

        Owner(IObjectFactory factory, IAccessRightsOwner parent) {
            this.factory = factory;
            this.parent = parent;
        }

        /**
         * A group entry holds an LdapGroup with the DN as both values, a user entry only a
         * namespace string; the letters are stored as given and the method returns this so calls
         * chain.
         */
        Owner give(String dn, boolean group, String letters) {
            AccessRights ar = new AccessRights(null);
            if (group) {
                ar.setLdapElement(new LdapGroup(dn, dn));
            } else {
                ar.setLdapNamespace(dn);
            }
            ar.setRights(letters);
            rights.add(ar);
            return this;
        }

        public String getId() {
            return "owner";
        }

        public IObjectFactory getFactory() {
            return factory;
        }

        public Collection<AccessRights> getAccessRights() {
            return rights;
        }

        public IAccessRightsOwner getAccessRightsParent() {
            return parent;
        }

        public void invalidateAccessRights() {
        }
    }

    @Test
    void userHasTheRightsGivenToHimAndHisGroupsOnTheElementAndItsParents() {
        IVSOFactoryClient client = client(false);
        assertTrue(AccessRightsHelper.canAdmin(new Owner(client, null)), "no access rights: open to all");

        // The parent gives rights to the user's group and to a group he is not in; the element
        // gives rights to the user by an upper-case DN and to another user.
        Owner parent = new Owner(client, null).give("cn=ops", true, "c").give("cn=dev", true, "a");
        Owner element = new Owner(client, parent).give("CN=BOB", false, "rx").give("cn=alice", false, "i");
        ClientObjectAccessRights rights = AccessRightsHelper.getAccessRightsOver(element);
        // Rights add up across element and parent: the user gets what his own entry and his
        // group's entry give, matched despite the DN's case, and nothing given to the other group
        // or user, so inspect and admin stay false.
        assertTrue(rights.canView() && rights.canExecute() && rights.canEdit());
        assertFalse(rights.canInspect());
        assertFalse(rights.canAdmin());

        // The only entry names another user, so the rights list alone would deny; the admin flag
        // set through client(true) overrides it.
        assertTrue(AccessRightsHelper.canAdmin(new Owner(client(true), null).give("cn=alice", false, "r")),
                "administrators may do everything");
    }
}

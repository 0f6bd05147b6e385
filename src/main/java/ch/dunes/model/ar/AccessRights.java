package ch.dunes.model.ar;

import ch.dunes.login.ldap.LdapElement;
import ch.dunes.model.IVSOFactory;
import ch.dunes.model.dunes.DunesObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The rights a directory user or group (the LDAP namespace: its distinguished name) has over an
 * element (the owner). Rights are letters: r view, i inspect, x execute, c change (edit),
 * a administrate. An element without access rights, and its parents without, is open to all.
 */
public class AccessRights extends DunesObject {

    private static final long serialVersionUID = 1L;

    private static final Logger log = LoggerFactory.getLogger(AccessRights.class);

    public static final char VIEW = 'r';
    public static final char INSPECT = 'i';
    public static final char EXECUTE = 'x';
    public static final char EDIT = 'c';
    public static final char ADMIN = 'a';

    /** The rights that can be given on an element. */
    public static final char[] RIGHTS = { VIEW, INSPECT, EXECUTE, EDIT, ADMIN };

    /** The rights that can be given on a package (which is not executed). */
    public static final char[] PACKAGE_RIGHTS_ALL = { VIEW, INSPECT, EDIT, ADMIN };

    private String ownerId;
    private String ldapNamespace;
    private String rights;

    /**
     * Transient: after deserialization the entry is read again from the namespace.
     */
    private transient LdapElement ldapElement;

    public AccessRights(String id) {
        super(id);
    }

    @Override
    public String getDunesObjectName() {
        return "AccessRights";
    }

    /** Id of the element the rights are over. */
    public String getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    /** Distinguished name of the user or group. */
    public String getLdapNamespace() {
        return ldapNamespace;
    }

    public void setLdapNamespace(String ldapNamespace) {
        this.ldapNamespace = ldapNamespace;
    }

    public String getRights() {
        return rights;
    }

    public void setRights(String rights) {
        this.rights = rights;
    }

    public boolean hasRight(char right) {
        // A null rights string holds no right, unlike ClientObjectAccessRights, where null means
        // all. Letters are matched case-sensitively.
        return rights != null && rights.indexOf(right) >= 0;
    }

    /**
     * The user or group, read from the factory by its namespace when not set (null when it cannot
     * be read).
     */
    public LdapElement getLdapElements() {
        // A read that fails or gives null is not kept, so the next call tries again.
        if (ldapElement == null && ldapNamespace != null && getFactory() instanceof IVSOFactory) {
            try {
                ldapElement = ((IVSOFactory) getFactory()).getLdapElement(ldapNamespace);
            } catch (Exception e) {
                log.warn("Unable to read the directory entry " + ldapNamespace + ": " + e.getMessage(), e);
            }
        }
        return ldapElement;
    }

    public void setLdapElement(LdapElement ldapElement) {
        this.ldapElement = ldapElement;
        // Passing null leaves the namespace as it is, so getLdapElements can still read the entry.
        if (ldapElement != null) {
            this.ldapNamespace = ldapElement.getDistinguishedName();
        }
    }

    @Override
    public void invalidate() {
        // Only the cached entry is dropped; owner, namespace and rights stay.
        ldapElement = null;
    }
}

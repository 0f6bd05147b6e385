package ch.dunes.gui.accessrights.editor;

import ch.dunes.login.ldap.LdapElement;

/**
 * A immutable class to avoid redundant accessrights entries for the same ldap
 * group for a certain user.
 * 
 * 
 */
public class AccessRightKey {
    /**
     * Together with ldapGroup this forms the key; the constructor rejects null for both, so equals
     * and hashCode need no null checks.
     */
    private final String ownerId;

    private final LdapElement ldapGroup;

    public AccessRightKey(String ownerId, LdapElement ldapGroup) {
        super();
        if (ownerId == null || ldapGroup == null) {
            throw new IllegalStateException("Ivalid key of ldap element");
        }
        this.ownerId = ownerId;
        this.ldapGroup = ldapGroup;
    }

    /**
     * Get ownerId
     * 
     * @return the ownerId
     */
    public String getOwnerId() {
        return ownerId;
    }

    /**
     * Get ldapGroup
     * 
     * @return the ldapGroup
     */
    public LdapElement getLdapGroup() {
        return ldapGroup;
    }

    @Override
    public boolean equals(Object other) {
        boolean equal = false;
        if (other instanceof AccessRightKey) {
            AccessRightKey otherKey = (AccessRightKey) other;
            // Groups are matched with same() rather than equals(), so two distinct LdapElement
            // objects can yield equal keys.
            equal = ownerId.equals(otherKey.getOwnerId())
                    && ldapGroup.same(otherKey.getLdapGroup());
        }
        return equal;
    }

    @Override
    public int hashCode() {
        return ownerId.hashCode() * 17 + ldapGroup.hashCode();
    }

}

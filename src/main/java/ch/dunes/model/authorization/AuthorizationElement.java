package ch.dunes.model.authorization;

import ch.dunes.login.ldap.LdapElement;
import ch.dunes.model.IVSOFactory;
import ch.dunes.model.ar.IAccessRightsOwner;
import ch.dunes.model.dunes.DunesObject;
import ch.dunes.query.DunesQuery;
import ch.dunes.query.QueryExpressionEqual;

import java.util.ArrayList;
import java.util.Collection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Gives a directory group (its distinguished name) access to plug-in objects: whole plug-ins,
 * types, objects, or the objects related to an object (the references). Access rights on the
 * element say who may see and change it.
 */
public class AuthorizationElement extends DunesObject implements IAccessRightsOwner {

    private static final long serialVersionUID = 1L;

    private static final Logger log = LoggerFactory.getLogger(AuthorizationElement.class);

    private String name;
    private String description;
    private String ldapDn;

    /**
     * Transient caches that are read again after deserialization.
     */
    private transient LdapElement ldapElement;
    private transient Collection<AuthorizationReference> authorizationReferences;

    public AuthorizationElement(String id) {
        super(id);
    }

    @Override
    public String getDunesObjectName() {
        return "AuthorizationElement";
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getLdapDn() {
        return ldapDn;
    }

    public void setLdapDn(String ldapDn) {
        this.ldapDn = ldapDn;
        // The cached group belongs to the old name, so it is dropped.
        this.ldapElement = null;
    }

    /**
     * The group, read from the factory when first needed (null when it cannot be read).
     */
    public LdapElement getLdapElement() {
        if (ldapElement == null && ldapDn != null && getFactory() instanceof IVSOFactory) {
            try {
                ldapElement = ((IVSOFactory) getFactory()).getLdapElement(ldapDn);
            } catch (Exception e) {
                log.warn("Unable to read the directory entry " + ldapDn + ": " + e.getMessage(), e);
            }
        }
        return ldapElement;
    }

    public void setLdapElement(LdapElement ldapElement) {
        this.ldapElement = ldapElement;
        // Unlike in AccessRights, passing null clears the name too.
        this.ldapDn = ldapElement == null ? null : ldapElement.getDistinguishedName();
    }

    /**
     * The references of this element, read from the factory when first needed; the list is kept
     * and may be changed by the caller (empty when it cannot be read).
     */
    public synchronized Collection<AuthorizationReference> getAuthorizationReferences() {
        if (authorizationReferences == null) {
            // The list is set before reading, so after a failed read it stays empty and is not
            // read again until invalidate.
            authorizationReferences = new ArrayList<AuthorizationReference>();
            // An element without an id or without a VSO factory has no references.
            if (getId() != null && getFactory() instanceof IVSOFactory) {
                try {
                    // References point back to this element by its id.
                    DunesQuery query = new DunesQuery(new QueryExpressionEqual("authorizationElementId", getId()));
                    for (Object each : ((IVSOFactory) getFactory()).findForQuery("AuthorizationReference", query)
                            .getElements()) {
                        authorizationReferences.add((AuthorizationReference) each);
                    }
                } catch (Exception e) {
                    log.error("Unable to read the references of " + name + ": " + e.getMessage(), e);
                }
            }
        }
        return authorizationReferences;
    }

    @Override
    public synchronized void invalidate() {
        // Both caches are dropped and read again on next use; changes made to the kept reference
        // list are lost.
        ldapElement = null;
        authorizationReferences = null;
    }
}

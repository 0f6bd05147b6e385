package ch.dunes.model.dunes;

import ch.dunes.model.IModelObject;
import ch.dunes.model.IObjectFactory;
import ch.dunes.model.IVSOFactory;
import ch.dunes.model.ModelObjectHandle;
import ch.dunes.model.ar.AccessRights;
import ch.dunes.model.ar.IAccessRightsOwner;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

import org.slf4j.LoggerFactory;

/**
 * Base of the model objects exchanged with the server: an id and the factory the object was read
 * from. The factory is not serialized; the side that receives an object sets its own factory.
 * Two objects are equal when they are of the same class and have the same non-null id.
 */
public class DunesObject implements IModelObject, Serializable {

    private static final long serialVersionUID = 1L;

    private String id;

    /**
     * Transient, so a deserialized object has a null factory until the receiving side calls
     * setFactory.
     */
    private transient IObjectFactory factory;

    /**
     * A transient cache, where null means not read yet. It is also null after deserialization.
     */
    private transient Collection<AccessRights> accessRights;

    public DunesObject() {
    }

    public DunesObject(String id) {
        this.id = id;
    }

    public DunesObject(IObjectFactory factory, String id) {
        this.factory = factory;
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public IObjectFactory getFactory() {
        return factory;
    }

    public void setFactory(IObjectFactory factory) {
        this.factory = factory;
    }

    /**
     * The type name of this object, as used in URIs, queries and notifications.
     */
    public String getDunesObjectName() {
        // Simple class name by default. Subclasses such as Breakpoint return a fixed name.
        return getClass().getSimpleName();
    }

    /**
     * The object this one belongs to, or null for a top-level object.
     */
    public ModelObjectHandle getParentObjectHandle() {
        return null;
    }

    /**
     * The access rights given on this object (for the subclasses that are an IAccessRightsOwner),
     * read from the factory when first needed; none when the factory cannot tell.
     */
    public Collection<AccessRights> getAccessRights() {
        if (accessRights == null) {
            // Without an IVSOFactory or an id nothing is read. The empty list is not cached, so a
            // later call with a factory still reads.
            if (!(factory instanceof IVSOFactory) || id == null) {
                return new ArrayList<AccessRights>();
            }
            try {
                accessRights = ((IVSOFactory) factory).getAccessRights(id);
            } catch (Exception e) {
                LoggerFactory.getLogger(DunesObject.class).warn("Unable to read the access rights of " + this, e);
                return new ArrayList<AccessRights>();
            }
        }
        // The cached collection itself is returned, shared by all callers until
        // invalidateAccessRights.
        return accessRights;
    }

    /** The object whose access rights apply to this one too; none here. */
    public IAccessRightsOwner getAccessRightsParent() {
        return null;
    }

    public void invalidateAccessRights() {
        accessRights = null;
    }

    /**
     * Nothing is loaded lazily here; subclasses drop their lazily loaded parts.
     */
    public void invalidate() {
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // An exact class compare, so a subclass instance never equals a base instance with the
        // same id. Without an id only the same instance is equal.
        if (obj == null || obj.getClass() != getClass() || id == null) {
            return false;
        }
        return id.equals(((DunesObject) obj).id);
    }

    @Override
    public int hashCode() {
        // Matches equals, so objects without an id hash by identity. Setting an id later changes
        // the hash, so such an object is lost in a hash set it was added to before.
        return id == null ? System.identityHashCode(this) : id.hashCode();
    }

    @Override
    public String toString() {
        return getDunesObjectName() + "[" + id + "]";
    }
}

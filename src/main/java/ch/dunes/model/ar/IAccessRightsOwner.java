package ch.dunes.model.ar;

import ch.dunes.model.IObjectFactory;

import java.util.Collection;

/**
 * An element access rights can be given on. The rights of its parent (and the parent's parents)
 * apply to it too.
 */
public interface IAccessRightsOwner {

    String getId();

    /**
     * AccessRightsHelper applies rights only when this is an IVSOFactoryClient; with any other
     * factory the element is open.
     */
    IObjectFactory getFactory();

    /** The access rights given on this element itself. */
    Collection<AccessRights> getAccessRights();

    /** The element whose rights apply to this one too, or null. */
    IAccessRightsOwner getAccessRightsParent();

    /** Drops the access rights read, so that they are read again. */
    void invalidateAccessRights();
}

package ch.dunes.model;

import ch.dunes.util.IDHolder;

/**
 * An object of the model, known by its id and bound to the factory it was read from.
 */
public interface IModelObject extends IDHolder {

    /**
     * The back-reference for lazy loading; the side that deserializes the object sets it.
     */
    IObjectFactory getFactory();

    /**
     * Drops what was loaded lazily, so that the next access reads it again from the factory.
     */
    void invalidate();
}

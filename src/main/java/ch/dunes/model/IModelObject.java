package ch.dunes.model;

/**
 * An object of the model, known by its id and bound to the factory it was read from.
 */
public interface IModelObject {

    IObjectFactory getFactory();

    String getId();

    /**
     * Drops what was loaded lazily, so that the next access reads it again from the factory.
     */
    void invalidate();
}

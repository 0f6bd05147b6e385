package ch.dunes.gui.editor;

import ch.dunes.model.client.IVSOFactoryClient;

/** Editor using a factory to retrieve data. */
public interface FactoryEditor extends Editor {
    /**
     * Gives the editor the factory it uses to fetch its data.
     */
    void setFactory(IVSOFactoryClient factory);
}

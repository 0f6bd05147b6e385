package ch.dunes.model.pkg;

import ch.dunes.model.dunes.DunesObject;

/**
 * Told of each element that PackageHelper adds to a package, so that the elements that go with it
 * can be added too.
 */
public interface AddElementToPackageListener {

    /**
     * Receives each added element; what else to add is up to the implementation.
     */
    void onElementAdded(DunesObject object);
}

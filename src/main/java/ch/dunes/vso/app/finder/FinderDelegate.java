/*
 * Lets a finder dialog's owner open a chosen element and supply the factory to search.
 */
package ch.dunes.vso.app.finder;

import ch.dunes.model.client.IVSOFactoryClient;

public interface FinderDelegate {
    void navigateSelection(FinderDialog finder, Object element);

    IVSOFactoryClient getFinderFactory(FinderDialog finderDialog);
}

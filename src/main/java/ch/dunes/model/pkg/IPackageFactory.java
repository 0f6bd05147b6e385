package ch.dunes.model.pkg;

import ch.dunes.model.IObjectFactory;

/**
 * The factory a package is read from and saved to (the server API, IVSOFactory, is one).
 */
public interface IPackageFactory extends IObjectFactory {
}

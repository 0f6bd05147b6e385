package ch.dunes.model;

/**
 * The source a model object comes from and goes back to for its lazily loaded parts (contents,
 * children, access rights). Model objects keep it as a back-reference; the concrete factories
 * (IVSOFactory and its client) add the operations.
 */
public interface IObjectFactory {
}

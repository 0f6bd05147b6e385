package ch.dunes.model;

/**
 * An element that can be put in a package: it has a version and an id that stays the same from
 * one server to another.
 */
public interface IPackageable {

    /**
     * May differ between servers; getPackageableId is the id that stays the same.
     */
    String getId();

    String getName();

    /**
     * The id under which the element is stored in a package.
     */
    String getPackageableId();

    String getVersion();

    void setVersion(String version);
}

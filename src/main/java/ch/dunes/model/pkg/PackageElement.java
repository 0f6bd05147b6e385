package ch.dunes.model.pkg;

import ch.dunes.model.IPackageable;
import ch.dunes.model.URIGenerator;
import ch.dunes.util.URI;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;

/**
 * An element of a package: the URI of the element, and the element itself once resolved
 * (see Package.loadContent). Two package elements are equal when their URIs are.
 */
public class PackageElement implements Serializable {

    /**
     * Never null, which the constructor checks, because equals and hashCode rely on it.
     */
    private static final long serialVersionUID = 1L;

    private final URI uri;
    /**
     * Null until resolved. Only classes of this package set it, and it plays no part in equality.
     */
    private IPackageable object;

    public PackageElement(URI uri) {
        this(uri, null);
    }

    /**
     * @param object the element, whose URI is computed
     */
    public PackageElement(IPackageable object) {
        this(uriOf(object), object);
    }

    public PackageElement(URI uri, IPackageable object) {
        if (uri == null) {
            throw new IllegalArgumentException("A package element needs a URI");
        }
        this.uri = uri;
        this.object = object;
    }

    /**
     * @return the URI of the element (URIGenerator)
     */
    public static URI uriOf(Object object) {
        // The checked encoding failure is rethrown unchecked, so the constructor taking an object
        // needs no throws clause.
        try {
            return URIGenerator.toUri(object);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException("No URI for " + object, e);
        }
    }

    public URI getUri() {
        return uri;
    }

    /**
     * @return the element, or null when the URI could not be resolved
     */
    public IPackageable getObject() {
        return object;
    }

    void setObject(IPackageable object) {
        this.object = object;
    }

    @Override
    public boolean equals(Object obj) {
        // Only the URI counts, so a new PackageElement(uri) finds a resolved element with the same
        // URI in a collection.
        return obj instanceof PackageElement && ((PackageElement) obj).uri.equals(uri);
    }

    @Override
    public int hashCode() {
        return uri.hashCode();
    }

    @Override
    public String toString() {
        return uri.toString();
    }
}

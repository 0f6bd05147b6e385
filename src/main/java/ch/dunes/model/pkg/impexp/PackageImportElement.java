package ch.dunes.model.pkg.impexp;

import ch.dunes.model.dunes.ContentSignature;
import ch.dunes.model.dunes.DunesObject;
import ch.dunes.model.dunes.VersionHistory;
import ch.dunes.model.pkg.CategoryElement;

import java.io.Serializable;

/**
 * One element of a package file read for import: the element as read from the file, its
 * category path, content signature, version history and tags, whether its files matched their
 * signatures, and the element of the same id already on the server (found by the client).
 */
public class PackageImportElement implements Serializable {

    private static final long serialVersionUID = 1L;

    private final DunesObject toImportObject;
    /**
     * Must not be null, since getCategoryDisplay and the lookup of an action's module read it. It
     * may be empty: a web view has no category.
     */
    private final CategoryElement[] toImportCategories;
    private final ContentSignature toImportSignature;
    private final VersionHistory toImportVersionHistory;
    private final String toImportTags;
    private final boolean crypted;
    /**
     * Starts false until set, so an element nobody checked reads as not matching.
     */
    private boolean verified;
    /**
     * Starts false. An element left unchosen is not imported; the import only adds the server's
     * own copy of it, when there is one, to the package.
     */
    private boolean importIt;
    /**
     * Transient, so it comes back null after serialization and must be looked up again.
     */
    private transient DunesObject factoryObject;

    public PackageImportElement(DunesObject toImportObject, CategoryElement[] toImportCategories,
            ContentSignature toImportSignature, VersionHistory toImportVersionHistory, String toImportTags,
            boolean crypted) {
        this.toImportObject = toImportObject;
        this.toImportCategories = toImportCategories;
        this.toImportSignature = toImportSignature;
        this.toImportVersionHistory = toImportVersionHistory;
        this.toImportTags = toImportTags;
        this.crypted = crypted;
    }

    public DunesObject getToImportObject() {
        return toImportObject;
    }

    /**
     * @return the category path, root first; an action has one entry, its module
     */
    public CategoryElement[] getToImportCategories() {
        return toImportCategories;
    }

    /**
     * @return the category path as shown to the user, e.g. "Library / Tools"
     */
    public String getCategoryDisplay() {
        // Two categories "Library" and "Tools" give "Library / Tools". An empty path gives "".
        StringBuilder display = new StringBuilder();
        for (CategoryElement category : toImportCategories) {
            if (display.length() > 0) {
                display.append(" / ");
            }
            display.append(category.getName());
        }
        return display.toString();
    }

    public ContentSignature getToImportSignature() {
        return toImportSignature;
    }

    /**
     * @return the version history packaged with the element, or null
     */
    public VersionHistory getToImportVersionHistory() {
        return toImportVersionHistory;
    }

    /**
     * @return the XML of the tags packaged with the element, or null
     */
    public String getToImportTags() {
        return toImportTags;
    }

    /**
     * @return true when the content of the element is obfuscated (its view is not allowed)
     */
    public boolean isCrypted() {
        return crypted;
    }

    /**
     * @return true when the files of the element matched their signatures
     */
    public boolean isVerified() {
        return verified;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    public boolean isImportIt() {
        return importIt;
    }

    public void setImportIt(boolean importIt) {
        this.importIt = importIt;
    }

    /**
     * @return the element of the same id on the server, or null when not looked up or not there
     */
    public DunesObject getFactoryObject() {
        return factoryObject;
    }

    public void setFactoryObject(DunesObject factoryObject) {
        this.factoryObject = factoryObject;
    }
}

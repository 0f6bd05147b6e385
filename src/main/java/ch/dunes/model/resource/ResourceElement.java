package ch.dunes.model.resource;

import ch.dunes.model.IObjectFactory;
import ch.dunes.model.IOperationsVerifier;
import ch.dunes.model.IPackageable;
import ch.dunes.model.ModelObjectHandle;
import ch.dunes.model.ar.IAccessRightsOwner;
import ch.dunes.model.dunes.DunesObject;
import ch.dunes.model.dunes.DunesObjectContent;
import ch.dunes.model.dunes.IDunesObjectContent;
import ch.dunes.model.dunes.IDunesObjectContentHolder;
import ch.dunes.model.dunes.IVersionable;
import ch.dunes.model.dunes.ModelQueryHelper;
import ch.dunes.model.dunes.VersionHistory;
import ch.dunes.model.dunes.VersionHistoryHelper;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A file stored on the server (an image, a script library, a web view template...): its bytes
 * and their mime type, filed in a category. The bytes are the content, read from the factory when
 * first needed.
 */
public class ResourceElement extends DunesObject implements IVersionable, IPackageable, IOperationsVerifier,
        IDunesObjectContentHolder, IAccessRightsOwner {

    private static final long serialVersionUID = 1L;

    private String name;
    private String description;
    private String version;
    private String mimeType;
    private String allowedOperations;
    /**
     * The content does not update this. Whoever sets the bytes sets the size as well, as
     * cloneResourceElement does.
     */
    private int contentSize;
    private String resourceElementCategoryId;

    /**
     * These are transient, so after serialization they are null and are read again when asked for.
     */
    private transient ResourceElementContent content;
    private transient ResourceElementCategory category;
    private transient VersionHistory versionHistory;

    public ResourceElement(String id) {
        super(id);
    }

    public ResourceElement(IObjectFactory factory, String id) {
        super(factory, id);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * The element's own id serves as its package id.
     */
    public String getPackageableId() {
        return getId();
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getAllowedOperations() {
        return allowedOperations;
    }

    public void setAllowedOperations(String allowedOperations) {
        this.allowedOperations = allowedOperations;
    }

    /** The size of the content in bytes, kept with the element so lists show it unread. */
    public void setContentSize(int contentSize) {
        this.contentSize = contentSize;
    }

    // category

    public void setResourceElementCategoryId(String categoryId) {
        resourceElementCategoryId = categoryId;
        // Drops the cached folder so the next get looks up the new id.
        category = null;
    }

    @Override
    public IAccessRightsOwner getAccessRightsParent() {
        // The folder is the parent for access rights; asking for it may read the category.
        return getResourceElementCategory();
    }

    public ResourceElementCategory getResourceElementCategory() {
        if (category == null) {
            // Looked up once by id and cached. A null result is not cached, so it is looked up
            // again on every call.
            category = ModelQueryHelper.findById(getFactory(), "ResourceElementCategory", resourceElementCategoryId);
        }
        return category;
    }

    public void setResourceElementCategory(ResourceElementCategory category) {
        this.category = category;
        // Keeps the id in step with the object; null means no folder.
        resourceElementCategoryId = category == null ? null : category.getId();
    }

    /** The path of the category, empty when none. */
    public String getCategoryPath() {
        // An element without a folder gives "" rather than null.
        return getResourceElementCategory() == null ? "" : getResourceElementCategory().getPath();
    }

    @Override
    public ModelObjectHandle getParentObjectHandle() {
        // Built from the id alone, so the category is not read.
        return new ModelObjectHandle("ResourceElementCategory", resourceElementCategoryId);
    }

    // content

    public ResourceElementContent getResourceElementContent() {
        // Without a factory nothing can be read, and null is returned unless initContent set a
        // content.
        if (content == null && getFactory() != null) {
            content = DunesObjectContent.load(this, new ResourceElementContent(getId()));
        }
        return content;
    }

    public IDunesObjectContent getDunesObjectContent() {
        return getResourceElementContent();
    }

    public boolean isContentLoaded() {
        return content != null;
    }

    /** Reads the content from the factory if not read yet. */
    public void loadContent() {
        getResourceElementContent();
    }

    /** Starts an empty content, for an element not read from the factory. */
    public void initContent() {
        // Replaces any content held already, whether read or not.
        content = new ResourceElementContent(getId());
    }

    /** Writes the bytes of the content (nothing when there are none). */
    public void store(OutputStream out) throws IOException {
        ResourceElementContent read = getResourceElementContent();
        // Writes nothing for a missing content or missing bytes. The stream is left open.
        if (read != null && read.getContent() != null) {
            out.write(read.getContent());
        }
    }

    // versions

    public VersionHistory getVersionHistory() {
        if (versionHistory == null) {
            // Read once, then kept until invalidate or setVersionHistory.
            versionHistory = VersionHistoryHelper.readVersionHistory(this);
        }
        return versionHistory;
    }

    public void setVersionHistory(VersionHistory versionHistory) {
        this.versionHistory = versionHistory;
    }

    /** Drops the content and history read, to read them again. */
    @Override
    public void invalidate() {
        // The category and the fields stay; only the content and the history are dropped.
        content = null;
        versionHistory = null;
    }
}

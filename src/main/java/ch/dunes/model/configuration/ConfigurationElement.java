package ch.dunes.model.configuration;

import ch.dunes.model.Attribute;
import ch.dunes.model.IObjectFactory;
import ch.dunes.model.IPackageable;
import ch.dunes.model.IParameter;
import ch.dunes.model.ModelObjectHandle;
import ch.dunes.model.ar.IAccessRightsOwner;
import ch.dunes.model.dunes.DunesObject;
import ch.dunes.model.dunes.DunesObjectContent;
import ch.dunes.model.dunes.IContentApproval;
import ch.dunes.model.dunes.IDunesObjectContent;
import ch.dunes.model.dunes.IDunesObjectContentHolder;
import ch.dunes.model.dunes.IVersionable;
import ch.dunes.model.dunes.ModelQueryHelper;
import ch.dunes.model.dunes.VersionHistory;
import ch.dunes.model.dunes.VersionHistoryHelper;
import ch.dunes.util.DunesServerException;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

/**
 * A set of named, typed values (attributes) shared by workflows, filed in a category. The
 * attributes are the content (XML, see XmlConfigurationElementContentWriter), read from the
 * factory and parsed when first needed; saveContent writes them back and stores them.
 */
public class ConfigurationElement extends DunesObject implements IPackageable, IVersionable, IDunesObjectContentHolder,
        IAccessRightsOwner {

    private static final long serialVersionUID = 1L;

    private String name;
    private String description;
    private String version;
    /** 1 when every attribute has a value, 0 when some still need one */
    private int configStatus;
    private String configurationElementCategoryId;

    /**
     * These fields are not serialized. After deserialization they are null and are read again from
     * the factory when first asked for.
     */
    private transient IContentApproval content;
    private transient List<Attribute> attributes;
    private transient ConfigurationElementCategory category;
    private transient VersionHistory versionHistory;

    public ConfigurationElement(String id) {
        super(id);
    }

    public ConfigurationElement(IObjectFactory factory, String id) {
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

    public String getPackageableId() {
        return getId();
    }

    public int getConfigStatus() {
        return configStatus;
    }

    public void setConfigStatus(int configStatus) {
        this.configStatus = configStatus;
    }

    // category

    public void setConfigurationElementCategoryId(String categoryId) {
        configurationElementCategoryId = categoryId;
        // The cached category is dropped so the getter looks up the new id.
        category = null;
    }

    public ConfigurationElementCategory getConfigurationElementCategory() {
        // A failed lookup is not cached, so each call looks up again until one is found.
        if (category == null) {
            category = ModelQueryHelper.findById(getFactory(), "ConfigurationElementCategory", configurationElementCategoryId);
        }
        return category;
    }

    @Override
    public IAccessRightsOwner getAccessRightsParent() {
        return getConfigurationElementCategory();
    }

    public void setConfigurationElementCategory(ConfigurationElementCategory category) {
        this.category = category;
        // The id and the object are kept in step, and a null category clears both.
        configurationElementCategoryId = category == null ? null : category.getId();
    }

    /** The path of the category, empty when none. */
    public String getCategoryPath() {
        return getConfigurationElementCategory() == null ? "" : getConfigurationElementCategory().getPath();
    }

    @Override
    public ModelObjectHandle getParentObjectHandle() {
        // The handle is built from the id alone, without loading the category. The id may be null.
        return new ModelObjectHandle("ConfigurationElementCategory", configurationElementCategoryId);
    }

    // content

    public IContentApproval getConfigurationElementContent() {
        // Without a factory nothing is read, and this stays null until initContent.
        if (content == null && getFactory() != null) {
            content = DunesObjectContent.load(this, new DunesObjectContent(getId()));
        }
        return content;
    }

    public IDunesObjectContent getDunesObjectContent() {
        return (IDunesObjectContent) getConfigurationElementContent();
    }

    /** Starts an empty content, for an element not read from the factory. */
    public void initContent() {
        content = new DunesObjectContent(getId());
        // The next getAttributes call parses the new, empty content, which gives an empty list.
        attributes = null;
    }

    /** Parses the attributes from the content. */
    public void loadContent() {
        // The list is set before reading, so a call to getAttributes during reading returns this
        // list instead of loading again. With no content or no XML, the list stays empty.
        attributes = new ArrayList<Attribute>();
        IContentApproval read = getConfigurationElementContent();
        if (read != null && read.getXmlContent() != null) {
            new XmlConfigurationElementContentReader().readAttributes(this, read.getXmlContent());
        }
    }

    /** Writes the attributes into the content and stores the element with it. */
    public void saveContent() throws RemoteException, DunesServerException {
        // The XML must be set on the content before the update, which sends that content. The
        // getter also makes sure the content field is loaded.
        getConfigurationElementContent().setXmlContent(
                new XmlConfigurationElementContentWriter().getXmlContentFromConfigurationElement(this));
        ((IConfigurationElementFactory) getFactory()).updateConfigurationElementWithContent(this, content);
    }

    /** The attributes, in order; changes to the list are kept by saveContent. */
    public List<Attribute> getAttributes() {
        if (attributes == null) {
            loadContent();
        }
        return attributes;
    }

    /** True when no other attribute than the original one has the name (case ignored). */
    public boolean checkDuplicateAttributeName(IParameter original, String name) {
        for (Attribute attribute : getAttributes()) {
            // The original is skipped by identity, so keeping an attribute's own name, or changing
            // only its case, passes. Attributes without a name never clash, and a null name always
            // passes.
            if (attribute != original && attribute.getName() != null && attribute.getName().equalsIgnoreCase(name)) {
                return false;
            }
        }
        return true;
    }

    // versions

    public VersionHistory getVersionHistory() {
        if (versionHistory == null) {
            versionHistory = VersionHistoryHelper.readVersionHistory(this);
        }
        return versionHistory;
    }

    public void setVersionHistory(VersionHistory versionHistory) {
        this.versionHistory = versionHistory;
    }

    /** Drops the content, attributes and history read, to read them again. */
    @Override
    public void invalidate() {
        // The category is kept, since it changes only through its setters.
        content = null;
        attributes = null;
        versionHistory = null;
    }
}

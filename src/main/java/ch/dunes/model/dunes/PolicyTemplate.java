/*
 * Holds a policy template's own fields (version, allowed operations, kind and category) on top of
 * the policy data it inherits, and links the template to a PolicyTemplateCategory and a
 * VersionHistory. Both links are cached in transient fields that are filled from the factory on
 * first use, so a deserialized or invalidated template reads them again. The category is kept as
 * an id, and the two setters keep that id in step with the cached object. The content is written
 * as XML by XmlPolicyContentWriter and stored together with the template in one factory update.
 */
package ch.dunes.model.dunes;

import ch.dunes.model.IObjectFactory;
import ch.dunes.model.IOperationsVerifier;
import ch.dunes.model.IPackageable;
import ch.dunes.model.ModelObjectHandle;
import ch.dunes.model.ar.IAccessRightsOwner;
import ch.dunes.model.dunes.xml.XmlPolicyContentWriter;
import ch.dunes.util.DunesServerException;

import java.rmi.RemoteException;

/**
 * A model of policy, filed in a category of the library; applying it creates a policy with its
 * content, the objects of its items being chosen then.
 */
public class PolicyTemplate extends PolicyGeneric implements IVersionable, IOperationsVerifier, IPackageable,
        IAccessRightsOwner {

    private static final long serialVersionUID = 1L;

    private String version;
    private String allowedOperations;
    /** the kind of template, an index of the template editor's list */
    private int type;
    /**
     * This id is the persisted link to the category; the cached object below is derived from it.
     */
    private String policyTemplateCategoryId;

    private transient PolicyTemplateCategory policyTemplateCategory;
    private transient VersionHistory versionHistory;

    public PolicyTemplate(String id) {
        super(id);
    }

    public PolicyTemplate(IObjectFactory factory, String id) {
        super(factory, id);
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

    public String getAllowedOperations() {
        return allowedOperations;
    }

    public void setAllowedOperations(String allowedOperations) {
        this.allowedOperations = allowedOperations;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    // category

    public void setPolicyTemplateCategoryId(String policyTemplateCategoryId) {
        this.policyTemplateCategoryId = policyTemplateCategoryId;
        // Dropping the cached category makes the next getPolicyTemplateCategory look up the new id
        // instead of returning the old folder.
        policyTemplateCategory = null;
    }

    public PolicyTemplateCategory getPolicyTemplateCategory() {
        // A lookup that finds nothing leaves the cache null, so the lookup is tried again on every
        // call.
        if (policyTemplateCategory == null) {
            policyTemplateCategory = ModelQueryHelper.findById(getFactory(), "PolicyTemplateCategory",
                    policyTemplateCategoryId);
        }
        return policyTemplateCategory;
    }

    public void setPolicyTemplateCategory(PolicyTemplateCategory category) {
        policyTemplateCategory = category;
        // A null category also clears the id, so the id and the cached object never point to
        // different folders.
        policyTemplateCategoryId = category == null ? null : category.getId();
    }

    @Override
    public IAccessRightsOwner getAccessRightsParent() {
        return getPolicyTemplateCategory();
    }

    /** The path of the category, empty when none. */
    public String getCategoryPath() {
        return PolicyTemplateCategoryHelper.getFullCategoryDisplay(getPolicyTemplateCategory());
    }

    @Override
    public ModelObjectHandle getParentObjectHandle() {
        // The handle is built from the id alone, so no category lookup is needed; with no category
        // the handle carries a null id.
        return new ModelObjectHandle("PolicyTemplateCategory", policyTemplateCategoryId);
    }

    // versions

    public VersionHistory getVersionHistory() {
        if (versionHistory == null) {
            // The history is read once and kept until invalidate or setVersionHistory replaces it.
            versionHistory = VersionHistoryHelper.readVersionHistory(this);
        }
        return versionHistory;
    }

    public void setVersionHistory(VersionHistory versionHistory) {
        this.versionHistory = versionHistory;
    }

    @Override
    protected String writeContent() {
        return new XmlPolicyContentWriter().getXmlContentFromPolicyGeneric(this, true);
    }

    @Override
    protected void storeWithContent(IDunesObjectFactory factory) throws RemoteException, DunesServerException {
        factory.updatePolicyTemplateWithContent(this, getPolicyContent());
    }

    /** Drops the content and history read, to read them again. */
    @Override
    public void invalidate() {
        // The inherited state is dropped first and the history after it, so the next
        // getVersionHistory reads the history anew.
        super.invalidate();
        versionHistory = null;
    }
}

/*
 * Specializes the generic category for policy templates. It names the element type and the field,
 * policyTemplateCategoryId, that links a PolicyTemplate to its folder, and it binds templates back
 * to the folder. The remaining accessors delegate to the base class under template-specific names.
 */
package ch.dunes.model.dunes;

import ch.dunes.model.IObjectFactory;

import java.util.List;

/**
 * A folder of the policy template library.
 */
public class PolicyTemplateCategory extends DunesObjectCategory<PolicyTemplateCategory, PolicyTemplate> {

    private static final long serialVersionUID = 1L;

    public PolicyTemplateCategory(IObjectFactory factory, String id) {
        super(factory, id);
    }

    @Override
    protected String getElementType() {
        return "PolicyTemplate";
    }

    @Override
    protected String getElementCategoryField() {
        return "policyTemplateCategoryId";
    }

    @Override
    protected void bindElement(PolicyTemplate template) {
        // This sets both the template's cached category and its category id to this folder.
        template.setPolicyTemplateCategory(this);
    }

    public PolicyTemplateCategory getParentPolicyTemplateCategory() {
        return getParentCategory();
    }

    public void setParentPolicyTemplateCategory(PolicyTemplateCategory parent) {
        setParentCategory(parent);
    }

    public List<PolicyTemplateCategory> getPolicyTemplateCategorys() {
        return getSubCategories();
    }

    /** The templates directly in this folder; changes to the list are kept until invalidate. */
    public List<PolicyTemplate> getPolicyTemplates() {
        return getElements();
    }
}

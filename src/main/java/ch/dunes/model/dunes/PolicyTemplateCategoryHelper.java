package ch.dunes.model.dunes;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Static helpers for template folders; never instantiated.
 */
public class PolicyTemplateCategoryHelper {

    private PolicyTemplateCategoryHelper() {
    }

    /** The templates of the folder and of all its sub folders. */
    public static Collection<PolicyTemplate> getAllPolicyTemplatesOfCategory(PolicyTemplateCategory category) {
        // A copy, so adding the sub folders' templates leaves the folder's own list unchanged. The
        // category must not be null.
        Collection<PolicyTemplate> result = new ArrayList<PolicyTemplate>(category.getPolicyTemplates());
        for (PolicyTemplateCategory child : category.getPolicyTemplateCategorys()) {
            result.addAll(getAllPolicyTemplatesOfCategory(child));
        }
        return result;
    }

    /** The path of the folder, empty for none. */
    public static String getFullCategoryDisplay(PolicyTemplateCategory category) {
        return category == null ? "" : category.getPath();
    }
}

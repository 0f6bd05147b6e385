package ch.dunes.model.dunes;

import ch.dunes.model.IVSOFactory;
import ch.dunes.model.dunes.xml.XmlPolicyContentWriter;

/**
 * Naming and copying policy templates.
 */
public class PolicyTemplateHelper {

    private PolicyTemplateHelper() {
    }

    /** True when another template of the category of the given one already has the name. */
    public static boolean nameAlreadyExists(String name, IVSOFactory factory, PolicyTemplate template) {
        PolicyTemplateCategory category = template.getPolicyTemplateCategory();
        // A template outside any category clashes with no name.
        if (category == null) {
            return false;
        }
        for (PolicyTemplate other : category.getPolicyTemplates()) {
            // The template itself is skipped, so keeping its own name is allowed. The name must
            // not be null.
            if (!other.equals(template) && name.equals(other.getName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * A new template (no id) copying the given one under another name, in the given category (that
     * of the source for null), with its version history.
     */
    public static PolicyTemplate clonePolicyTemplate(PolicyTemplate source, String newName,
            PolicyTemplateCategory category) {
        PolicyTemplate copy = new PolicyTemplate(source.getFactory(), null);
        // The content must exist before the copy, since clonePolicyTemplate writes into the
        // target's content.
        copy.initPolicyContent();
        clonePolicyTemplate(source, copy);
        copy.setName(newName);
        copy.setPolicyTemplateCategory(category != null ? category : source.getPolicyTemplateCategory());
        // The history object is shared with the source, not copied.
        copy.setVersionHistory(source.getVersionHistory());
        return copy;
    }

    /**
     * Copies the fields and content of a template into another one (the target keeps its id and
     * category); the content's elements are parsed again from the copied XML.
     */
    public static void clonePolicyTemplate(PolicyTemplate source, PolicyTemplate target) {
        target.setName(source.getName());
        target.setDescription(source.getDescription());
        target.setVersion(source.getVersion());
        target.setType(source.getType());
        target.setAllowedOperations(source.getAllowedOperations());
        IContentApproval content = source.getPolicyContent();
        target.getPolicyContent().setObfuscationOwner(content.getObfuscationOwner());
        // The source content must be a DunesObjectContent; any other IContentApproval throws
        // ClassCastException.
        target.getPolicyContent().setParentObjectId(((DunesObjectContent) content).getParentObjectId());
        target.setXmlContent(new XmlPolicyContentWriter().getXmlContentFromPolicyGeneric(source, true));
    }
}

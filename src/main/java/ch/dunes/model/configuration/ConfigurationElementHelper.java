package ch.dunes.model.configuration;

import ch.dunes.model.Attribute;
import ch.dunes.model.IVSOFactory;
import ch.dunes.model.dunes.DunesObjectContent;
import ch.dunes.model.dunes.IContentApproval;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Naming, copying and checking configuration elements.
 */
public class ConfigurationElementHelper {

    private ConfigurationElementHelper() {
    }

    /** True when another element of the category of the given one already has the name. */
    public static boolean nameAlreadyExists(String name, IVSOFactory factory, ConfigurationElement element) {
        ConfigurationElementCategory category = element.getConfigurationElementCategory();
        // An element in no folder has no siblings, so any name is free.
        if (category == null) {
            return false;
        }
        // Reads the folder's elements on the first call and reuses them until invalidate.
        for (ConfigurationElement other : category.getConfigurationElements()) {
            // The element itself is skipped through equals (same class and id, or the same
            // instance), so keeping its own name is no clash. Names compare case-sensitively.
            if (!other.equals(element) && name.equals(other.getName())) {
                return true;
            }
        }
        return false;
    }

    /** The attributes still without a value (none or an empty one) and not linked to another element. */
    public static Collection<Attribute> computeMissingAttributes(ConfigurationElement element) {
        Collection<Attribute> missing = new ArrayList<Attribute>();
        for (Attribute attribute : element.getAttributes()) {
            String value = attribute.getStringValue();
            // An attribute linked to another element takes its value from there, so it is never
            // reported as missing, even with an empty value.
            if (!attribute.isUsingConfigurationElement() && (value == null || value.length() == 0)) {
                missing.add(attribute);
            }
        }
        return missing;
    }

    /**
     * A new element (no id) copying the given one under another name, in the same category, with
     * its version history.
     */
    public static ConfigurationElement cloneConfigurationElement(ConfigurationElement source, String newName) {
        // A null id makes the copy a new element. initContent must come first because the other
        // overload writes into the copy's content.
        ConfigurationElement copy = new ConfigurationElement(source.getFactory(), null);
        copy.initContent();
        cloneConfigurationElement(source, copy);
        copy.setName(newName);
        copy.setConfigurationElementCategory(source.getConfigurationElementCategory());
        // Set here because the other overload leaves the version history alone.
        copy.setVersionHistory(source.getVersionHistory());
        return copy;
    }

    /**
     * Copies the fields and attributes (copies of them) of an element into another one; the
     * target keeps its id and category.
     */
    public static void cloneConfigurationElement(ConfigurationElement source, ConfigurationElement target) {
        target.setName(source.getName());
        target.setDescription(source.getDescription());
        target.setVersion(source.getVersion());
        target.setConfigStatus(source.getConfigStatus());
        IContentApproval content = source.getConfigurationElementContent();
        target.getConfigurationElementContent().setObfuscationOwner(content.getObfuscationOwner());
        // IContentApproval does not give the parent object id, so the source content must be a
        // DunesObjectContent or this throws ClassCastException.
        target.getConfigurationElementContent().setParentObjectId(((DunesObjectContent) content).getParentObjectId());
        // Clearing first keeps the target's old attributes from staying next to the copied ones.
        target.getAttributes().clear();
        for (Attribute attribute : source.getAttributes()) {
            // Each attribute is cloned so the two elements never share Attribute instances.
            target.getAttributes().add((Attribute) attribute.clone());
        }
        // Written last, from the target's new attributes, so the stored XML matches them. The
        // default writer leaves out id, name, version and description.
        target.getConfigurationElementContent().setXmlContent(
                new XmlConfigurationElementContentWriter().getXmlContentFromConfigurationElement(target));
    }
}

/*
 * Adapts the generic lazily loaded folder to configuration elements. It names the element type and
 * the element field that holds a folder's id, so the base class can query the factory for this
 * folder's elements. It then binds each element read back to this folder. The public accessors
 * only rename the base class's parent, sub folder and element lists.
 */
package ch.dunes.model.configuration;

import ch.dunes.model.IObjectFactory;
import ch.dunes.model.dunes.DunesObjectCategory;

import java.util.List;

/**
 * A folder of configuration elements.
 */
public class ConfigurationElementCategory extends DunesObjectCategory<ConfigurationElementCategory, ConfigurationElement> {

    private static final long serialVersionUID = 1L;

    public ConfigurationElementCategory(IObjectFactory factory, String id) {
        super(factory, id);
    }

    @Override
    protected String getElementType() {
        return "ConfigurationElement";
    }

    @Override
    protected String getElementCategoryField() {
        return "configurationElementCategoryId";
    }

    @Override
    protected void bindElement(ConfigurationElement element) {
        // Each element read through getElements then points back to this cached folder instance.
        element.setConfigurationElementCategory(this);
    }

    public ConfigurationElementCategory getParentConfigurationElementCategory() {
        return getParentCategory();
    }

    public void setParentConfigurationElementCategory(ConfigurationElementCategory parent) {
        setParentCategory(parent);
    }

    public List<ConfigurationElementCategory> getConfigurationElementCategorys() {
        return getSubCategories();
    }

    /** The elements directly in this folder; changes to the list are kept until invalidate. */
    public List<ConfigurationElement> getConfigurationElements() {
        return getElements();
    }
}

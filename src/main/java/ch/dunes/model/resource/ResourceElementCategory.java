/*
 * Fits resource elements into the generic category base. It names the element type and the element
 * field that holds the folder id, and binds elements back to this folder. The public getters and
 * setters only pass through to the base under resource-specific names.
 */
package ch.dunes.model.resource;

import ch.dunes.model.IObjectFactory;
import ch.dunes.model.dunes.DunesObjectCategory;

import java.util.List;

/**
 * A folder of resource elements.
 */
public class ResourceElementCategory extends DunesObjectCategory<ResourceElementCategory, ResourceElement> {

    private static final long serialVersionUID = 1L;

    public ResourceElementCategory(IObjectFactory factory, String id) {
        super(factory, id);
    }

    @Override
    protected String getElementType() {
        return "ResourceElement";
    }

    @Override
    protected String getElementCategoryField() {
        return "resourceElementCategoryId";
    }

    /**
     * setResourceElementCategory stores both this folder and its id on the element, so the
     * element's later category lookups skip the query.
     */
    @Override
    protected void bindElement(ResourceElement element) {
        element.setResourceElementCategory(this);
    }

    public ResourceElementCategory getParentResourceElementCategory() {
        return getParentCategory();
    }

    public void setParentResourceElementCategory(ResourceElementCategory parent) {
        setParentCategory(parent);
    }

    public List<ResourceElementCategory> getResourceElementCategorys() {
        return getSubCategories();
    }

    /** The elements directly in this folder; changes to the list are kept until invalidate. */
    public List<ResourceElement> getResourceElements() {
        return getElements();
    }
}

package ch.dunes.model.dunes;

import ch.dunes.model.IObjectFactory;
import ch.dunes.model.ModelObjectHandle;
import ch.dunes.model.ar.IAccessRightsOwner;

import java.util.List;

/**
 * A folder of elements of one type, in a parent folder or at the root of its library. The parent,
 * the sub folders and the elements are read from the factory when first needed (the sub folders
 * by their field "parentCategoryId", the elements by their field naming their folder) and kept
 * until invalidate.
 *
 * @param <C> the type of the folder
 * @param <E> the type of its elements
 */
public abstract class DunesObjectCategory<C extends DunesObjectCategory<C, E>, E> extends DunesObject
        implements IAccessRightsOwner {

    private static final long serialVersionUID = 1L;

    private String name;
    private String description;
    private String parentCategoryId;

    /**
     * Transient caches, rebuilt after deserialization or invalidate. Only parentCategoryId is
     * serialized.
     */
    private transient C parentCategory;
    private transient List<C> subCategories;
    private transient List<E> elements;

    protected DunesObjectCategory(IObjectFactory factory, String id) {
        super(factory, id);
    }

    /** The dunes object name of the elements. */
    protected abstract String getElementType();

    /** The field of an element holding the id of its folder. */
    protected abstract String getElementCategoryField();

    /** Makes this folder the folder of an element read. */
    protected abstract void bindElement(E element);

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

    /** The parent folder; null at the root. */
    protected C getParentCategory() {
        // A root folder caches nothing here, so each call runs the lookup again.
        if (parentCategory == null) {
            parentCategory = ModelQueryHelper.findById(getFactory(), getDunesObjectName(), parentCategoryId);
        }
        return parentCategory;
    }

    @Override
    public IAccessRightsOwner getAccessRightsParent() {
        return getParentCategory();
    }

    protected void setParentCategory(C parent) {
        parentCategory = parent;
        // Keeps the id in step with the object, so the parent can be found again after
        // serialization or invalidate.
        parentCategoryId = parent == null ? null : parent.getId();
    }

    @Override
    public ModelObjectHandle getParentObjectHandle() {
        // At the root the handle has a null id. Its type is the folder's own type name.
        return new ModelObjectHandle(getDunesObjectName(), parentCategoryId);
    }

    /** The names of the folders from the root down to this one, separated by "/". */
    public String getPath() {
        C parent = getParentCategory();
        // Recursive up to the root, so folder c in b in a gives "a/b/c". A null name prints as
        // "null".
        return parent == null ? String.valueOf(name) : parent.getPath() + "/" + name;
    }

    public String getFullName() {
        return getPath();
    }

    @SuppressWarnings("unchecked")
    protected List<C> getSubCategories() {
        if (subCategories == null) {
            subCategories = ModelQueryHelper.findChildren(this, getDunesObjectName(), "parentCategoryId");
            for (C child : subCategories) {
                // Each child gets this instance as parent, so its getPath needs no lookup of this
                // folder.
                child.setParentCategory((C) this);
            }
        }
        // The cached list itself is returned, so changes to it stay until invalidate.
        return subCategories;
    }

    protected List<E> getElements() {
        if (elements == null) {
            // Elements whose folder field holds this folder's id. The subclass binds each one back
            // to this folder.
            elements = ModelQueryHelper.findChildren(this, getElementType(), getElementCategoryField());
            for (E element : elements) {
                bindElement(element);
            }
        }
        return elements;
    }

    @Override
    public void invalidate() {
        // The parent is cleared too, so a moved folder reads its parent again from
        // parentCategoryId.
        parentCategory = null;
        subCategories = null;
        elements = null;
    }
}

/*
 * Presents several category trees as one: children with the same name across the wrapped folders
 * are merged into a single aggregated child, elements are the union of the wrapped folders'
 * elements, and removals reach every wrapped folder. The top node is built from the root folders
 * and a module loader and has no parent; nested nodes are created on each getChildren call and
 * attached to the node that made them.
 */
package com.vmware.o11n.model.loader;

import ch.dunes.model.IPackageable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Virtual category aggregating multiple virtual categories.
 *
 */
public class AggregatedCategoryFolder extends CategoryFolder {

    private final List<CategoryFolder> categories = new ArrayList<CategoryFolder>();

    private final ModuleLoader moduleLoader;

    public AggregatedCategoryFolder(AggregatedCategoryFolder parent, String name) {
        super(parent, name);
        moduleLoader = null;
    }

    /**
     * Uses the parentless no-argument superclass constructor, so the top node has an empty name
     * and isRoot is true.
     */
    public AggregatedCategoryFolder(ModuleLoader loader, Collection<RootCategoryFolder> roots) {
        this.categories.addAll(roots);
        this.moduleLoader = loader;
    }

    private void addFolder(CategoryFolder folder) {
        if (!categories.contains(folder)) {
            categories.add(folder);
        }
    }

    @Override
    public List<CategoryFolder> getChildren() {
        // Children are grouped by exact name: if two wrapped folders each hold a child "net", one
        // aggregated "net" is made that wraps both. New wrappers are built on every call, and the
        // result order follows HashMap iteration, so it is not fixed.
        Map<String, AggregatedCategoryFolder> aggregatedChildrenByName = new HashMap<String, AggregatedCategoryFolder>();
        for (CategoryFolder decoratedCategory : this.categories) {
            for (CategoryFolder child : decoratedCategory.getChildren()) {
                AggregatedCategoryFolder aggregatedChild = aggregatedChildrenByName.get(child.getName());
                if (aggregatedChild == null) {
                    aggregatedChild = new AggregatedCategoryFolder(this, child.getName());
                    aggregatedChildrenByName.put(child.getName(), aggregatedChild);
                }
                aggregatedChild.addFolder(child);
            }
        }
        List<CategoryFolder> children = new ArrayList<CategoryFolder>();
        children.addAll(aggregatedChildrenByName.values());
        return children;
    }

    @Override
    public void addElement(IPackageable obj) {
        throw new UnsupportedOperationException("Cannot add element to aggregated category");
    }

    @Override
    public void removeElement(IPackageable obj) {
        for (CategoryFolder decoratedCategory : this.categories) {
            decoratedCategory.removeElement(obj);
        }
    }

    @Override
    public Set<IPackageable> getElements() {
        Set<IPackageable> packageables = new HashSet<IPackageable>();
        for (CategoryFolder category : this.categories) {
            packageables.addAll(category.getElements());
        }
        return packageables;
    }

    @Override
    public CategoryFolder getRoot() {
        // Unlike the base class, a parentless aggregated folder is the root instead of an error.
        if (getParent() == null) {
            return this;
        } else {
            return getParent().getRoot();
        }
    }

    @Override
    public boolean isRoot() {
        return getParent() == null;
    }

    @Override
    public ModuleLoader getModuleLoader() {
        // Only the top node gets a loader; nested nodes reach it through the parent chain of the
        // base implementation.
        return (this.moduleLoader != null) ? this.moduleLoader : super.getModuleLoader();
    }

}

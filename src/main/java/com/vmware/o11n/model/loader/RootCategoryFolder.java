/*
 * Makes the top of a category tree for one loaded location: it answers with the name and module
 * loader it was given, and with itself as root.
 */
package com.vmware.o11n.model.loader;

/**
 * The top category of the elements loaded from one location, named after it.
 */
public class RootCategoryFolder extends CategoryFolder {

    private final String rootName;
    private final ModuleLoader moduleLoader;

    public RootCategoryFolder(ModuleLoader moduleLoader, String rootName) {
        this.moduleLoader = moduleLoader;
        this.rootName = rootName;
    }

    @Override
    public String getName() {
        return rootName;
    }

    @Override
    public CategoryFolder getRoot() {
        // Returning itself ends any walk toward the root at this folder.
        return this;
    }

    @Override
    public boolean isRoot() {
        return true;
    }

    @Override
    public ModuleLoader getModuleLoader() {
        return moduleLoader;
    }
}

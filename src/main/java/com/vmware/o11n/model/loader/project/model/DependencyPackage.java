/*
 * Represents a project dependency on a package file or folder, read through its own ModuleLoader.
 * The constructor checks that the location exists and points a ModuleLoader at its single URL with
 * the workspace keystore manager; load() asks that loader to load its packages, and the category
 * folder and root elements are read from the loader's default root virtual folder.
 */
package com.vmware.o11n.model.loader.project.model;

import ch.dunes.log.IgnoredException;

import com.vmware.o11n.model.loader.CategoryFolder;
import com.vmware.o11n.model.loader.ModuleLoader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DependencyPackage implements IProjectDependency {

    protected static final Logger log = LoggerFactory.getLogger(DependencyPackage.class);
    private ModuleLoader projectModuleLoader;
    private Project project;
    private String name;
    private File location;

    public DependencyPackage(final Project project, final File location) throws IOException {
        super();
        // A missing location fails here, before any loader is built.
        if (!location.exists()) {
            throw new FileNotFoundException("Location does not exists : " + location.getAbsolutePath());
        }
        this.project = project;
        URL[] urls = new URL[] {
            location.toURL()
        };
        projectModuleLoader = new ModuleLoader(urls, project.getWorkspace().getKeystoreManager());

        // The name is the last segment of the location, for example "base.package" for a file at
        // /deps/base.package.
        this.name = location.getName();
        this.location = location;

    }

    @Override
    public void load() throws IOException {
        projectModuleLoader.loadPackages();
    }

    public String getName() {
        return name;
    }

    public Project getProject() {
        return project;
    }

    public CategoryFolder getCategoryFolder() {
        return projectModuleLoader.getDefaultRootVirtualFolder();
    }

    public String getLocation() {
        try {
            return location.toURL().toString();
        } catch (MalformedURLException e) {
            IgnoredException.ignore("Chained exception", e);
            // should not be reached..
            throw new RuntimeException("No a valide file");
        }
    }

    public List<? extends Object> getRootElements() {
        // Copies the children into a new Vector, so adding to or removing from the result does not
        // touch the folder's own list.
        Vector<Object> result = new Vector<Object>();
        result.addAll(getCategoryFolder().getChildren());
        return result;
    }

    public URL toURL() throws MalformedURLException {
        return location.toURL();
    }
}

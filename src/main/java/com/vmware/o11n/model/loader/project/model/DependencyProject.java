/*
 * Represents a dependency on another project given by a path relative to the workspace location.
 * load() does nothing, getName and getLocation both return that relative path, and toURL resolves
 * it against the workspace location fixed in the constructor.
 */
package com.vmware.o11n.model.loader.project.model;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

public class DependencyProject implements IProjectDependency {

    private Project project;
    private String location;
    private File fileLocation;

    public DependencyProject(final Project project, final String location) {
        this.project = project;
        this.location = location;
        this.fileLocation = new File(project.getWorkspace().getLocation(), location);
    }

    @Override
    public void load() throws IOException {
    }

    public String getLocation() {
        return location;
    }

    public String getName() {
        return location;
    }

    public Project getProject() {
        return project;
    }

    public URL toURL() throws MalformedURLException {
        return fileLocation.toURL();
    }
}

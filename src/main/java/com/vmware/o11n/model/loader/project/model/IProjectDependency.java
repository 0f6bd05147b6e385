/*
 * Contract for a project dependency: load it, report its location and give it as a URL.
 */
package com.vmware.o11n.model.loader.project.model;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

public interface IProjectDependency {

    public void load() throws IOException;

    public String getLocation();

    public URL toURL() throws MalformedURLException;

}

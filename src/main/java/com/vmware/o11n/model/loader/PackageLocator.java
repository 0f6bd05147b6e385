package com.vmware.o11n.model.loader;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URL;

/**
 * Finds and loads into a module loader the elements at one location.
 */
public abstract class PackageLocator {

    private final URL location;

    public PackageLocator(URL location) throws IOException {
        // Checked at construction, so every locator has a location.
        if (location == null) {
            throw new IOException("No location to load packages from");
        }
        this.location = location;
    }

    public URL getLocation() {
        return location;
    }

    /**
     * Registers in the loader the elements found at the location.
     */
    public abstract void load(ModuleLoader loader) throws IOException;

    /**
     * Loads again what the resource (a file at the location, or the location itself) holds.
     */
    public abstract void refresh(ModuleLoader loader, URI uri) throws IOException;

    /**
     * Files of version control systems and editor backups (name ending with '~') are not elements.
     */
    protected boolean isFileIgnored(File f) {
        String name = f.getName();
        // Exact, case-sensitive names: "x.wf~" is ignored, "cvs" is not; only the name is checked,
        // files and folders alike.
        return name.equals("CVS") || name.equals("SCCS") || name.endsWith("~");
    }
}

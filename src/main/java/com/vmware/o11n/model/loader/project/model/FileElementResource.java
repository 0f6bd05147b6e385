/*
 * A FileElementFile typed for ResourceElement, the class FileElementFactory uses for any file
 * extension it has no entry for.
 */
package com.vmware.o11n.model.loader.project.model;

import ch.dunes.model.IPackageable;
import ch.dunes.model.resource.ResourceElement;

import java.io.File;

public class FileElementResource extends FileElementFile<ResourceElement> {

    public FileElementResource(final FileElementDir<IPackageable> p, final File f) {
        super(p, f);
    }
}

/*
 * A directory node of the file tree: deleting it removes the whole directory structure on disk and
 * then asks the parent to drop it, and copying always fails with an IOException.
 */
package com.vmware.o11n.model.loader.project.model;

import ch.dunes.io.FileHelper;
import ch.dunes.model.IPackageable;

import java.io.File;
import java.io.IOException;

public class FileElementDir<T extends IPackageable> extends FileElement<T> {

    public FileElementDir(final FileElementDir<IPackageable> p, final File f) {
        super(p, f);
    }

    public void removeFileElement(final FileElement<? extends IPackageable> element) {
        if (getDirectories().contains(element)) {
            getDirectories().remove(element);
        }
        if (getFiles().contains(element)) {
            getFiles().remove(element);
        }
    }

    @Override
    public void deleteFile() throws IOException {
        FileHelper.deleteDirectoryStructure(this.getFile());
        // The disk is cleared before the parent is told, and getParent() must not be null here.
        this.getParent().removeFileElement(this);
    }

    @Override
    public FileElement<T> copyTo(final FileElementDir<IPackageable> target) throws IOException {
        throw new IOException("Directory copy not yet implemented");
    }

}

/*
 * A plain file node, where copying duplicates the file into the target directory and deleting
 * removes it from disk and from the parent.
 */
package com.vmware.o11n.model.loader.project.model;

import ch.dunes.io.FileHelper;
import ch.dunes.model.IPackageable;

import java.io.File;
import java.io.IOException;

public class FileElementFile<T extends IPackageable> extends FileElement<T>  {

    public FileElementFile(final FileElementDir<IPackageable> p, final File f) {
        super(p, f);
    }

    @Override
    public FileElement<T> copyTo(final FileElementDir<IPackageable> target) throws IOException {
        File source = getFile();
        File dest = new File(target.getFile(),  source.getName());
        if (dest.exists()) {
            throw new IOException("A file with the same name already exist at location : " + dest.getAbsolutePath());
        }
        FileHelper.copyFile(source, dest);
        // check if the size are equals..
        if (source.length() != dest.length()) {
            throw new IOException("Copy of file '" + source + "' failed");
        }
        FileElementFactory factory = FileElementFactory.newFactory();
        // The new node comes from FileElementFactory, so its class follows the copied file's
        // extension, which is the same as the source's.
        return (FileElement<T>) factory.createFileElement(target, dest);
    }

    @Override
    public void deleteFile() throws IOException {
        if (!getFile().delete()) {
            throw new IOException("Fail to remove file : " + getFile());
        }
        getParent().removeFileElement(this);
    }
}

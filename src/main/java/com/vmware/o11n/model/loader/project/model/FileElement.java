/*
 * Models one node of a project's file tree and lazily loads the model element stored in it. On
 * first access, loadImpl reconciles the children with the directory listing, creating new nodes
 * through FileElementFactory, and then loads the element once, using the metadata handler and
 * importer that ElementImpExpFactory finds for the file. The element stays cached until
 * invalidateElements clears the flag, and saveElement writes it back through the matching
 * exporter. Parent links give each node its path from the root, and subclasses define copying and
 * deletion.
 */
package com.vmware.o11n.model.loader.project.model;

import ch.dunes.log.IgnoredException;
import ch.dunes.model.IPackageable;

import com.vmware.o11n.model.loader.export.ElementImpExpFactory;
import com.vmware.o11n.model.loader.export.IElementExporter;
import com.vmware.o11n.model.loader.export.IElementImporter;
import com.vmware.o11n.model.loader.export.IMetadataHandler;

import java.io.File;
import java.io.IOException;
import java.util.Properties;
import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class FileElement<T extends IPackageable> {
    protected final Logger log = LoggerFactory.getLogger(getClass());

    private File file;

    /**
     * Child nodes for the entries of a directory; loadImpl keeps them in step with the disk and
     * reuses existing nodes across reloads.
     */
    private final Vector<FileElement<? extends IPackageable>> children = new Vector<FileElement<? extends IPackageable>>();

    /**
     * Set once loadElement has run, whether it returned an element or null; only
     * invalidateElements clears it.
     */
    private boolean loaded = false;

    private T element;

    private FileElementDir<IPackageable> parent;

    public FileElement(final FileElementDir<IPackageable> parent, final File f) {
        this.file = f;
        this.parent = parent;
    }

    /**
     * Metadata is read first because the importer needs it; with no handler the importer gets
     * empty properties, and with no importer the result is null.
     */
    @SuppressWarnings("unchecked")
    public T loadElement() throws IOException {

        Properties props;
        ElementImpExpFactory factory = ElementImpExpFactory.newFactory();

        IMetadataHandler<IPackageable> meta = factory.getMetadataHandler(this.getFile());
        if (meta != null) {
            props = meta.loadMetadataFromLocation(file, getPathToRoot());
        } else {
            props = new Properties();
        }

        IElementImporter<IPackageable> importer = factory.getImporter(this.getFile());
        if (importer != null) {
            return (T) importer.loadObjectAtLocation(this.getFile(), props);
        }
        return null;
    }

    public void saveElement() throws IOException {
        if (element != null) {
            ElementImpExpFactory factory = ElementImpExpFactory.newFactory();
            IElementExporter<IPackageable> exporter = factory.getExporter(element);
            if (exporter == null) {
                throw new IOException("Unable to save object, no exporter found");
            }
            // Overwrites the existing file at this node's location.
            exporter.writeObject(element, getFile(), true);

        }
    }

    /**
     * Return the element handle by this FileElement.
     * 
     * @return the loaded element, or null if none could be loaded
     */
    public T getElement() {
        // Any failure while loading is swallowed by load(), so a failed load shows up here as
        // null.
        load();
        return element;

    }

    /**
     * Return the name for the current element.
     * 
     * @return the file name
     */
    public String getName() {
        return file.getName();
    }

    /**
     * Force the loading of the elements.
     */
    private void load() {
        try {
            loadImpl();
        } catch (Exception e) {
            IgnoredException.ignore(e);
        }
    }

    @SuppressWarnings("unchecked")
    protected synchronized void loadImpl() throws Exception {
        // Starts with every known child; each one still found on disk is taken out, and whatever
        // is left at the end has vanished. Example: children a and b with a listing of b and c: b
        // is kept, c is created, a is removed, leaving b and c.
        Vector<FileElement<? extends IPackageable>> inTreatment = new Vector<FileElement<? extends IPackageable>>();
        inTreatment.addAll(children);
        if (this.file.isDirectory()) {
            File[] fs = this.file.listFiles();

            // load children...
            if (fs != null) {
                for (int i = 0; i < fs.length; i++) {
                    File file = fs[i];

                    FileElement<?> elementForFile = getElementForFile(inTreatment, file);
                    // we already have this child
                    if (elementForFile != null) {
                        inTreatment.remove(elementForFile);
                    } else {

                        FileElement<? extends IPackageable> element = FileElementFactory.newFactory()
                            .createFileElement((FileElementDir) this, file);
                        children.add(element);
                    }
                }
            }
            // not treated are not contains anymore
            for (FileElement<? extends IPackageable> fileElement : inTreatment) {
                children.remove(fileElement);
            }
        }
        // Children are re-synced on every call, but the element is loaded only once until
        // invalidateElements is called.
        if (!loaded) {
            this.element = loadElement();
            loaded = true;
        }
    }

    private FileElement<?> getElementForFile(final Vector<FileElement<? extends IPackageable>> inTreatment, final File file) {
        for (FileElement<? extends IPackageable> fileElement : inTreatment) {
            if (fileElement.getFile().equals(file)) {
                return fileElement;
            }
        }
        return null;
    }

    public Vector<FileElementDir<? extends IPackageable>> getDirectories() {
        // Builds a new vector from the current children on each call, so changes to the result do
        // not change this node.
        load();
        Vector<FileElementDir<? extends IPackageable>> result = new Vector<FileElementDir<? extends IPackageable>>();
        for (FileElement<? extends IPackageable> fileElement : children) {
            if (fileElement instanceof FileElementDir<?>) {
                result.add((FileElementDir<? extends IPackageable>) fileElement);
            }
        }
        return result;
    }

    public Vector<FileElement<? extends IPackageable>> getFiles() {
        load();
        Vector<FileElement<? extends IPackageable>> result = new Vector<FileElement<? extends IPackageable>>();
        for (FileElement<? extends IPackageable> fileElement : children) {
            if (!(fileElement instanceof FileElementDir<?>)) {
                result.add(fileElement);
            }
        }
        return result;
    }

    public File getFile() {
        return file;
    }

    /**
     * Walks up the parents; in this class a node with no parent yields null.
     */
    public Project getProject() {
        if (parent != null) {
            return parent.getProject();
        }
        return null;
    }

    public FileElementDir<IPackageable> getParent() {
        return parent;
    }

    /**
     * The root contributes an empty string and not its own name, so a file b in folder a under the
     * root gets "/a/b".
     */
    public String getPathToRoot() {
        if (parent != null) {
            return parent.getPathToRoot() + "/" + getName();
        }
        return "";
    }

    /**
     * Get the first parent that will be root.
     * 
     * @return the root element
     */
    public FileElement<? extends IPackageable> getRoot() {
        if (getParent() == null) {
            return this;
        }
        return getParent().getRoot();
    }

    public boolean canWrite() {
        return getFile().canWrite();
    }

    public void rename(final String newName) throws IOException {
        // The new name is resolved in the parent's directory, and the file field changes only
        // after the rename on disk succeeded; the cached element is not reloaded.
        File newFile = new File(getParent().getFile(), newName);
        if (newFile.exists()) {
            throw new IOException("A file with the same name already exist : " + newFile.getAbsolutePath());
        }
        if (!getFile().renameTo(newFile)) {
            throw new IOException("Unable to rename the file : " + newFile.getAbsolutePath());
        }
        file = newFile;
    }

    public FileElement<T> moveTo(final FileElementDir<IPackageable> target) throws IOException {
        // Copies first and deletes the source only once the copy succeeded; a failing delete
        // leaves both copies in place.
        FileElement<T> result = copyTo(target);
        deleteFile();
        return result;
    }

    public abstract FileElement<T> copyTo(FileElementDir<IPackageable> target) throws IOException;

    public abstract void deleteFile() throws IOException;

    public void invalidateElements() {
        loaded = false;
    }
}

/*
 * Models one node of a category tree: a name, a parent, a list of child folders, a set of
 * packageable elements and merged metadata. Creating a folder with a parent attaches it, which
 * adds it to the parent's child list, and detach undoes both links. Paths and dotted ids are built
 * by walking parents up to the parentless top node, and getRoot and getModuleLoader also climb the
 * parent chain.
 */
package com.vmware.o11n.model.loader;

import ch.dunes.model.IPackageable;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

public class CategoryFolder implements IPackageable {

    private final String name;
    private final List<CategoryFolder> children = new Vector<CategoryFolder>();
    private final Set<IPackageable> elements = new HashSet<IPackageable>();

    private Properties metadata = new Properties();

    private CategoryFolder parent;

    /**
     * Parent must be non-null and the name non-empty, else IllegalArgumentException; only the
     * protected no-argument constructor makes a parentless folder.
     */
    public CategoryFolder(CategoryFolder parent, String name) {
        if (parent == null) {
            throw new IllegalArgumentException("Category folders must have parent");
        }
        if (name == null || name.length() == 0) {
            throw new IllegalArgumentException("Category folders must have non-empty name");
        }
        this.name = name;

        attach(parent);
    }

    protected void addChildFolder(CategoryFolder folder) {
        if (!children.contains(folder)) {
            children.add(folder);
        }
    }

    protected void removeChildFolder(CategoryFolder folder) {
        children.remove(folder);
    }

    /**
     * Attaching twice throws IllegalStateException, so a folder must be detached before it is
     * moved; addChildFolder skips a folder already in the list.
     */
    protected void attach(CategoryFolder parent) {
        if (this.parent != null) {
            throw new IllegalStateException("Category folder " + getPath() + " is already attached to its parent");
        }
        if (parent == null) {
            throw new NullPointerException();
        }
        this.parent = parent;
        this.parent.addChildFolder(this);
    }

    protected void detach() {
        if (this.parent != null) {
            this.parent.removeChildFolder(this);
        }
        this.parent = null;
    }

    /**
     * Parentless with an empty name; such a node adds nothing to paths or ids.
     */
    protected CategoryFolder() {
        this.parent = null;
        this.name = "";
    }

    @Override
    public String getName() {
        return name;
    }

    public List<CategoryFolder> getChildren() {
        return children;
    }

    public CategoryFolder getParent() {
        return parent;
    }

    /**
     * Replaces any element with the same id: the first one found is removed before obj is added,
     * so obj must not be null.
     */
    public void addElement(IPackageable obj) {
        // remove old object
        String newObjectId = obj.getId();
        for (Iterator<IPackageable> it = elements.iterator(); it.hasNext();) {
            IPackageable element = it.next();
            if (newObjectId.equals(element.getId())) {
                it.remove();
                break;
            }
        }
        this.elements.add(obj);
    }

    public void removeElement(IPackageable obj) {
        this.elements.remove(obj);
    }

    /**
     * Matches child names ignoring case and returns the first hit, or null when none matches.
     */
    public CategoryFolder findFolder(String folderName) {
        for (CategoryFolder folder : getChildren()) {
            if (folder.getName().equalsIgnoreCase(folderName)) {
                return folder;
            }
        }
        return null;
    }


    public boolean isLeaf() {
        return getChildren().isEmpty() && getElements().isEmpty();
    }

    public Set<IPackageable> getElements() {
        return this.elements;
    }

    @Override
    public String getPackageableId() {
        return pathToRoot(this);
    }

    @Override
    public String getVersion() {
        return "0";
    }

    @Override
    public void setVersion(String value) {
        // do nothing;
    }

    @Override
    public String getId() {
        return getFQN();
    }

    /**
     * Returns complete path
     */
    public String getPath() {
        return pathToRoot(this);
    }

    public String getRelativePath() {
        String path = pathToRoot(this);
        if (path.startsWith("/")) {
            path = path.substring(1);
        }
        return path;
    }

    public String getFQN() {
        return fqnToRoot(this);
    }

    /**
     * Climbs parents; a parentless folder of this class throws, so the walk ends normally only at
     * an ancestor whose class overrides getRoot, as AggregatedCategoryFolder does.
     */
    public CategoryFolder getRoot() {
        if (getParent() != null) {
            return getParent().getRoot();
        } else {
            throw new IllegalStateException("Category folder exist without parent");
        }
    }

    public boolean isRoot() {
        return false;
    }

    /**
     * Joins names with dots and stops below the first parent whose isRoot is true, so for top >
     * lib > net with top reporting isRoot, net gives "lib.net". A parentless folder gives an empty
     * string.
     */
    private static String fqnToRoot(CategoryFolder folder) {
        if (folder == null) {
            return "";
        }
        if (folder.parent == null) {
            return "";
        }
        if (folder.parent.isRoot()) {
            return folder.getName();
        } else {
            return fqnToRoot(folder.parent) + "." + folder.getName();
        }
    }

    /**
     * Every level adds "/" and its name while the parentless top adds nothing, so top > lib > net
     * gives "/lib/net", which getRelativePath strips to "lib/net".
     */
    private static String pathToRoot(CategoryFolder folder) {
        if (folder == null) {
            return "";
        }
        if (folder.parent == null) {
            return "";
        }
        return pathToRoot(folder.parent) + "/" + folder.getName();
    }

    /**
     * Hands out a copy, so changes to the returned object do not reach this folder.
     */
    protected Properties getMetadata() {
        Properties props = new Properties();
        props.putAll(this.metadata);
        return props;
    }

    /**
     * Merges into a fresh Properties, old entries first and then the given ones, so new keys win;
     * null is ignored, and copies returned earlier stay unchanged.
     */
    protected void updateMetadata(Properties metadata) {
        if (metadata != null) {
            Properties newMetadata = new Properties();
            newMetadata.putAll(this.metadata);
            newMetadata.putAll(metadata);
            this.metadata = newMetadata;
        }
    }

    public ModuleLoader getModuleLoader() {
        // Asks each ancestor in turn; at a parentless folder of this class the answer is null
        // unless a subclass supplies a loader.
        return (getParent() != null) ? getParent().getModuleLoader() : null;
    }
}

package ch.dunes.model;

/**
 * A named folder in a tree of folders; the root has no parent.
 */
public interface IFolder {

    String getName();

    /**
     * Walking up through parents ends at the root, which has no parent.
     */
    IFolder getParentFolder();
}

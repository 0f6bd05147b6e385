package com.vmware.o11n.model;

import ch.dunes.model.IFolder;

import java.util.LinkedList;
import java.util.List;

/**
 * Some static method to handle folders.
 */
public class FolderUtil {

    /**
     * Gets the full name of the specified folder: the names of its ancestors
     * and of the folder itself, joined with " / ".
     * @param folder is the folder for which the full name should be calculated.
     * @return is the calculated full name.
     */
    public static String getFullName(IFolder folder) {
        // Root first, joined with " / "; e.g. a folder b inside a gives "a / b".
        String fullName = folder.getName();
        IFolder parent = folder.getParentFolder();
        while (parent != null) {
            fullName = parent.getName() + " / " + fullName;
            parent = parent.getParentFolder();
        }
        return fullName;
    }

    /**
     * Returns an empty list for a null folder. The LinkedList keeps the repeated insertions at
     * index 0 cheap.
     */
    public static List<String> getListOfPathSegments(IFolder folder) {
        List<String> path = new LinkedList<String>();
        if (folder != null) {
            path.add(folder.getName());
            IFolder parent = folder.getParentFolder();
            while (parent != null) {
                path.add(0, parent.getName());
                parent = parent.getParentFolder();
            }
        }
        return path;
    }
    
    /**
     * Same as getFullName but joined with "/" and no spaces, e.g. "a/b".
     */
    public static String getPath( IFolder folder ) {
        String fullName = folder.getName();
        IFolder parent = folder.getParentFolder();
        while (parent != null) {
            fullName = parent.getName() + "/" + fullName;
            parent = parent.getParentFolder();
        }
        return fullName;
    }
}

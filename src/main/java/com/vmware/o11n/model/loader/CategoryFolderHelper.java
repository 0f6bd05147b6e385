/*
 * Converts a category folder and its ancestors into a chain of WorkflowCategory objects that
 * mirrors the folder tree.
 */
package com.vmware.o11n.model.loader;

import ch.dunes.model.workflow.WorkflowCategory;

public class CategoryFolderHelper {

    protected static WorkflowCategory toWorkflowCategory(CategoryFolder folder) {
        if (folder == null) {
            throw new NullPointerException("Folder cannot be null");
        }
        WorkflowCategory base, result;
        // The returned category is the one for the given folder, with the folder path as its id;
        // each ancestor folder adds a parent category named after it, up to the parentless top.
        result = base = new WorkflowCategory(folder.getName());
        base.setId(folder.getPath());
        folder = folder.getParent();
        while (folder != null) {
            WorkflowCategory newBase = new WorkflowCategory(folder.getPath());
            newBase.setName(folder.getName());
            base.setParentWorkflowCategory(newBase);
            base = newBase;
            folder = folder.getParent();
        }
        return result;
    }

}

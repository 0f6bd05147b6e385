package com.vmware.o11n.localization.util;

import ch.dunes.model.IVSOFactory;
import ch.dunes.model.resource.ResourceElementCategory;
import ch.dunes.model.workflow.Workflow;
import ch.dunes.model.workflow.WorkflowCategory;
import ch.dunes.util.DunesServerException;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Where the localization resources of workflows are kept: under the root resource category
 * "Localization", in the categories that mirror the workflow folders, one category per workflow
 * named by the workflow id.
 */
public class LocalizationUtil {

	public static final String ROOT_CATEGORY = "Localization";

	/**
	 * The resource category of the workflow's resources, null when there is none.
	 */
	public static ResourceElementCategory getResourceCategoryForWorkflow(IVSOFactory factory, Workflow workflow) throws RemoteException, DunesServerException {
		return findCategory(factory, getPath(workflow));
	}

	/**
	 * The resource category mirroring the workflow folder, null when there is none.
	 */
	public static ResourceElementCategory getResourceCategoryForCategory(IVSOFactory factory, WorkflowCategory category) throws RemoteException,
			DunesServerException {
		return findCategory(factory, getPath(category));
	}

	/**
	 * The names of the resource categories from the root down to the workflow's one.
	 */
	public static List<String> getPath(Workflow workflow) {
		// A workflow in no folder sits straight under the root: ["Localization", id].
		List<String> path = workflow.getWorkflowCategory() != null ? getPath(workflow.getWorkflowCategory()) : rootPath();
		path.add(workflow.getId());
		return path;
	}

	public static List<String> getPath(WorkflowCategory category) {
		List<String> path = rootPath();
		// A folder path "a/b" gives ["Localization", "a", "b"]; names are taken as split, empty
		// ones included.
		for (String name : category.getPath().split("/")) {
			path.add(name);
		}
		return path;
	}

	/**
	 * Follows the names from the root categories; null when one is missing.
	 */
	public static ResourceElementCategory findCategory(IVSOFactory factory, List<String> path) throws RemoteException, DunesServerException {
		// The path must not be empty; its first name is looked up among the root categories only.
		ResourceElementCategory current = find(factory.getRootResourceElementCategorys(), path.get(0));
		// Stops at the first missing name, leaving null.
		for (int i = 1; current != null && i < path.size(); i++) {
			current = find(current.getResourceElementCategorys(), path.get(i));
		}
		return current;
	}

	static ResourceElementCategory find(Collection<?> categories, String name) {
		if (categories != null) {
			// Loops over a copy, so a change to the collection meanwhile does not break the
			// iteration.
			for (Object category : new ArrayList<Object>(categories)) {
				// Exact name match, first one wins; every entry is cast, so it must be a
				// ResourceElementCategory.
				if (name.equals(((ResourceElementCategory) category).getName())) {
					return (ResourceElementCategory) category;
				}
			}
		}
		return null;
	}

	private static List<String> rootPath() {
		// A new list on each call, because callers append to it.
		List<String> path = new ArrayList<String>();
		path.add(ROOT_CATEGORY);
		return path;
	}
}

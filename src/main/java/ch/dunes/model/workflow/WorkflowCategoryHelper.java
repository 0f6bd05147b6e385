package ch.dunes.model.workflow;

import java.util.ArrayList;
import java.util.Collection;

public class WorkflowCategoryHelper {

	private WorkflowCategoryHelper() {
	}

	/**
	 * The workflows of the folder and of all its sub folders.
	 */
	public static Collection<Workflow> getAllWorkflowsOfCategory(WorkflowCategory category) {
		// A copy, so adding the sub folders' workflows leaves the folder's kept list unchanged.
		Collection<Workflow> result = new ArrayList<Workflow>(category.getWorkflows());
		// Depth first: each folder's workflows come before those of its sub folders.
		for (WorkflowCategory child : category.getWorkflowCategorys()) {
			result.addAll(getAllWorkflowsOfCategory(child));
		}
		return result;
	}

	/**
	 * Where the folder is: the path of its parent folder, empty at the root.
	 */
	public static String getCategoryDisplay(WorkflowCategory category) {
		// At the root the parent is null, which gives "".
		return getFullCategoryDisplay(category.getParentWorkflowCategory());
	}

	/**
	 * The path of the folder, empty for none.
	 */
	public static String getFullCategoryDisplay(WorkflowCategory category) {
		return category == null ? "" : category.getPath();
	}
}

package ch.dunes.model.workflow;

import ch.dunes.model.IObjectFactory;
import ch.dunes.model.ModelObjectHandle;
import ch.dunes.model.ar.IAccessRightsOwner;
import ch.dunes.model.dunes.DunesObject;
import ch.dunes.model.dunes.ModelQueryHelper;

import java.util.Collection;
import java.util.List;

/**
 * A folder of workflows, in a parent folder or at the root of the library. Its workflows and
 * sub folders are read from the factory when first needed and kept until invalidate.
 */
public class WorkflowCategory extends DunesObject implements IAccessRightsOwner {

	private static final long serialVersionUID = 1L;

	private String name;
	private String description;
	private String parentWorkflowCategoryId;

	/**
	 * Transient: after deserialization the parent and the child lists are read again from the
	 * factory.
	 */
	private transient WorkflowCategory parentWorkflowCategory;
	private transient List<Workflow> workflows;
	private transient List<WorkflowCategory> workflowCategorys;

	public WorkflowCategory(String id) {
		super(id);
	}

	public WorkflowCategory(IObjectFactory factory, String id) {
		super(factory, id);
	}

	@Override
	public String getDunesObjectName() {
		return "WorkflowCategory";
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getParentWorkflowCategoryId() {
		return parentWorkflowCategoryId;
	}

	/**
	 * The parent folder; null at the root.
	 */
	public WorkflowCategory getParentWorkflowCategory() {
		// Only a found parent is kept. At the root the lookup runs again on every call.
		if (parentWorkflowCategory == null) {
			parentWorkflowCategory = ModelQueryHelper.findById(getFactory(), "WorkflowCategory",
					parentWorkflowCategoryId);
		}
		return parentWorkflowCategory;
	}

	@Override
	public IAccessRightsOwner getAccessRightsParent() {
		return getParentWorkflowCategory();
	}

	public void setParentWorkflowCategory(WorkflowCategory parent) {
		parentWorkflowCategory = parent;
		// Keeps the id in step with the object; null moves the folder to the root.
		parentWorkflowCategoryId = parent == null ? null : parent.getId();
	}

	@Override
	public ModelObjectHandle getParentObjectHandle() {
		return new ModelObjectHandle("WorkflowCategory", parentWorkflowCategoryId);
	}

	/**
	 * The names of the folders from the root down to this one, separated by "/".
	 */
	public String getPath() {
		WorkflowCategory parent = getParentWorkflowCategory();
		// A null name shows as "null". A folder "Sub" in "Library" gives "Library/Sub". The parent
		// chain must end at a root, or this recursion does not end.
		return parent == null ? String.valueOf(name) : parent.getPath() + "/" + name;
	}

	public String getFullName() {
		return getPath();
	}

	/**
	 * The workflows directly in this folder; changes to the list are kept until invalidate.
	 */
	public List<Workflow> getWorkflows() {
		if (workflows == null) {
			workflows = ModelQueryHelper.findChildren(this, "Workflow", "workflowCategoryId");
			for (Workflow workflow : workflows) {
				// Sets each workflow's category to this folder, so the workflow does not look it
				// up again.
				workflow.setWorkflowCategory(this);
			}
		}
		return workflows;
	}

	/**
	 * The sub folders of this folder.
	 */
	public Collection<WorkflowCategory> getWorkflowCategorys() {
		if (workflowCategorys == null) {
			workflowCategorys = ModelQueryHelper.findChildren(this, "WorkflowCategory", "parentWorkflowCategoryId");
			for (WorkflowCategory category : workflowCategorys) {
				// Sets each sub folder's parent to this folder, so it does not look it up again.
				category.setParentWorkflowCategory(this);
			}
		}
		return workflowCategorys;
	}

	@Override
	public void invalidate() {
		// Only the read relations are dropped; name, description and parent id stay.
		parentWorkflowCategory = null;
		workflows = null;
		workflowCategorys = null;
	}
}

package com.vmware.o11n.workflow.schemadesigner.figures;

import ch.dunes.model.workflow.WorkflowItem;
import ch.dunes.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Figure of a workflow item. Its label is the item's display name. The figure also carries data
 * that the designer attaches to it for the session (for example that a message bar was closed).
 */
public abstract class WorkflowItemFigure extends Figure {
	private static final long serialVersionUID = 1L;

	/** Size of the item icons on the schema. */
	public static final double ITEM_SIZE = 50;

	private WorkflowItem workflowItem;
	/**
	 * Per figure; clones start with an empty map.
	 */
	private Map<String, Object> data = new HashMap<String, Object>();

	protected WorkflowItemFigure(WorkflowItem workflowItem) {
		super(ITEM_SIZE, ITEM_SIZE);
		this.workflowItem = workflowItem;
	}

	public WorkflowItem getWorkflowItem() {
		return workflowItem;
	}

	public Object getData(String key) {
		return data.get(key);
	}

	public void setData(String key, Object value) {
		data.put(key, value);
	}

	/**
	 * The copy holds a copy of the item that belongs to no workflow yet, so adding its cell
	 * inserts it as a new item; the session data is not copied.
	 */
	@Override
	public WorkflowItemFigure clone() {
		WorkflowItemFigure copy = (WorkflowItemFigure) super.clone();
		// The item is cloned so that copy and original can be edited apart.
		copy.workflowItem = (WorkflowItem) workflowItem.clone();
		copy.workflowItem.setWorkflow(null);
		// super.clone() would otherwise share the original's map.
		copy.data = new HashMap<String, Object>();
		return copy;
	}

	@Override
	public String getToolTip() {
		String title = toString();
		String description = workflowItem.getDescription();
		// Blank description gives the title only, e.g. "<b>Task</b>".
		if (StringUtil.isBlank(description)) {
			return "<b>" + title + "</b>";
		}
		return "<b>" + title + "</b><l></l><i>" + description + "</i>";
	}

	@Override
	public String toString() {
		// Falls back from display name to item name to an empty string, so the label is never
		// null.
		String label = workflowItem.getDisplayName();
		if (label == null) {
			label = workflowItem.getName();
		}
		return label == null ? "" : label;
	}
}

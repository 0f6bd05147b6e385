package com.vmware.o11n.workflow.schemadesigner.figures;

import ch.dunes.model.workflow.Workflow;

/**
 * Figure of the start of a workflow. Its single link names the workflow's root item.
 */
public class StartFigure extends Figure {
	private static final long serialVersionUID = 1L;

	private Workflow workflow;
	/**
	 * Kept in the figure as well, so the name survives while no workflow is set.
	 */
	private String itemName;

	public StartFigure() {
		// Same size as the item icons: ITEM_SIZE by ITEM_SIZE, 50 by 50.
		super(WorkflowItemFigure.ITEM_SIZE, WorkflowItemFigure.ITEM_SIZE);
	}

	public Workflow getWorkflow() {
		return workflow;
	}

	public void setWorkflow(Workflow workflow) {
		this.workflow = workflow;
	}

	/**
	 * @return the name of the item the start links to, null when it is not linked
	 */
	public String getItemName() {
		return itemName;
	}

	/**
	 * Links the start to the named item, or unlinks it for null, in the figure and in the workflow.
	 */
	public void setItemName(String itemName) {
		this.itemName = itemName;
		// Without a workflow only the figure records the link.
		if (workflow != null) {
			workflow.setRootItemName(itemName);
		}
	}

	/**
	 * The copy shares the same workflow object.
	 */
	@Override
	public StartFigure clone() {
		return (StartFigure) super.clone();
	}

	@Override
	public String toString() {
		return "Start";
	}
}

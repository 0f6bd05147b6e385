package com.vmware.o11n.workflow.schemadesigner.figures;

import ch.dunes.model.workflow.Workflow;
import ch.dunes.model.workflow.WorkflowItemLink;
import ch.dunes.util.StringUtil;

/**
 * Figure of an item that calls another workflow.
 */
public class WorkflowLinkFigure extends WorkflowItemFigure implements ISingleOutputFigure {
	private static final long serialVersionUID = 1L;

	public WorkflowLinkFigure(WorkflowItemLink item) {
		super(item);
	}

	/**
	 * Names the called workflow with its description, falling back on the item's own text.
	 */
	@Override
	public String getToolTip() {
		Workflow linked = ((WorkflowItemLink) getWorkflowItem()).getLinkedWorkflow();
		// With no linked workflow the item's own title and description show.
		if (linked == null) {
			return super.getToolTip();
		}
		String description = linked.getDescription();
		// A blank description still yields the italic part, left empty.
		return "<b>" + linked.getName() + "</b><l></l><i>" + (StringUtil.isBlank(description) ? "" : description) + "</i>";
	}
}

package com.vmware.o11n.workflow.schemadesigner.figures;

import ch.dunes.model.workflow.WorkflowItemForeach;

/**
 * Figure of an item that runs a workflow for each element of an array.
 */
public class WorkflowItemForeachFigure extends WorkflowItemFigure implements ISingleOutputFigure {
	private static final long serialVersionUID = 1L;

	/**
	 * Counts as single-output, so an end or throw item may follow it.
	 */
	public WorkflowItemForeachFigure(WorkflowItemForeach item) {
		super(item);
	}
}

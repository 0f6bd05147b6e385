package com.vmware.o11n.workflow.schemadesigner.figures;

import ch.dunes.model.workflow.WorkflowItemSubElements;

/**
 * Figure of an item that runs several workflows.
 */
public class WorkflowItemSubElementsFigure extends WorkflowItemFigure implements ISingleOutputFigure {
	private static final long serialVersionUID = 1L;

	/**
	 * Marked single-output: an end or throw item may follow it.
	 */
	public WorkflowItemSubElementsFigure(WorkflowItemSubElements item) {
		super(item);
	}
}

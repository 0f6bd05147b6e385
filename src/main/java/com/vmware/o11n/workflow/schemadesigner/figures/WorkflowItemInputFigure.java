/*
 * Wraps a user interaction item as a schema figure of the shared item size, marked
 * ISingleOutputFigure.
 */
package com.vmware.o11n.workflow.schemadesigner.figures;

import ch.dunes.model.workflow.WorkflowItemInput;

/**
 * Figure of a user interaction item.
 */
public class WorkflowItemInputFigure extends WorkflowItemFigure implements ISingleOutputFigure {
	private static final long serialVersionUID = 1L;

	public WorkflowItemInputFigure(WorkflowItemInput item) {
		super(item);
	}
}

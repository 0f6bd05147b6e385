package com.vmware.o11n.workflow.schemadesigner.figures;

import ch.dunes.model.workflow.WorkflowItemWaitingTimer;

/**
 * Figure of an item waiting until a date.
 */
public class WorkflowItemWaitingTimerFigure extends WorkflowItemFigure implements ISingleOutputFigure {
	private static final long serialVersionUID = 1L;

	/**
	 * Single output, so an end or throw item may follow it.
	 */
	public WorkflowItemWaitingTimerFigure(WorkflowItemWaitingTimer item) {
		super(item);
	}
}

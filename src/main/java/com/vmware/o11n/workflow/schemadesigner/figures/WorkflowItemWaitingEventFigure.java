package com.vmware.o11n.workflow.schemadesigner.figures;

import ch.dunes.model.workflow.WorkflowItemWaitingEvent;

/**
 * Figure of an item waiting for an event.
 */
public class WorkflowItemWaitingEventFigure extends WorkflowItemFigure implements ISingleOutputFigure {
	private static final long serialVersionUID = 1L;

	/**
	 * Single output, so an end or throw item may follow it.
	 */
	public WorkflowItemWaitingEventFigure(WorkflowItemWaitingEvent item) {
		super(item);
	}
}

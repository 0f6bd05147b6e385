package com.vmware.o11n.workflow.schemadesigner.figures;

import ch.dunes.model.workflow.WorkflowItemTask;

/**
 * Figure of a scriptable task, an action call or a workflow launch.
 */
public class TaskFigure extends WorkflowItemFigure implements ISingleOutputFigure {
	private static final long serialVersionUID = 1L;

	/**
	 * Also built for plug-in actions and for the error handler chooser in the palette.
	 */
	public TaskFigure(WorkflowItemTask item) {
		super(item);
	}
}

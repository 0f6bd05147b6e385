package com.vmware.o11n.workflow.schemadesigner.figures;

import ch.dunes.model.workflow.WorkflowItemSwitch;

/**
 * Figure of a switch item: each of its normal links belongs to one of its conditions.
 */
public class SwitchFigure extends WorkflowItemFigure {
	private static final long serialVersionUID = 1L;

	/**
	 * Links from it need a condition id; unbound ones leave the model unchanged.
	 */
	public SwitchFigure(WorkflowItemSwitch item) {
		super(item);
	}
}

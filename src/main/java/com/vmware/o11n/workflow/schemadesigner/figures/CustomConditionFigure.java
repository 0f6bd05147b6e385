package com.vmware.o11n.workflow.schemadesigner.figures;

import ch.dunes.model.workflow.WorkflowItemCustomCondition;

/**
 * Figure of a condition given by a script.
 */
public class CustomConditionFigure extends ConditionFigure {
	private static final long serialVersionUID = 1L;

	/**
	 * Takes only a script condition item, so every figure of this class holds one.
	 */
	public CustomConditionFigure(WorkflowItemCustomCondition item) {
		super(item);
	}
}

package com.vmware.o11n.workflow.schemadesigner.figures;

import ch.dunes.model.workflow.WorkflowItemGenericCondition;

/**
 * Figure of a condition built from comparisons.
 */
public class GenericConditionFigure extends ConditionFigure {
	private static final long serialVersionUID = 1L;

	/**
	 * Only a comparison-based condition item fits; true and false links map as in ConditionFigure.
	 */
	public GenericConditionFigure(WorkflowItemGenericCondition item) {
		super(item);
	}
}

package com.vmware.o11n.workflow.schemadesigner.figures;

import ch.dunes.model.workflow.WorkflowItemDecisionActivity;

/**
 * Figure of a condition decided by a workflow or an action.
 */
public class DecisionActivityFigure extends ConditionFigure {
	private static final long serialVersionUID = 1L;

	/**
	 * Its false link sets the item's alternative out item, as for every ConditionFigure.
	 */
	public DecisionActivityFigure(WorkflowItemDecisionActivity item) {
		super(item);
	}
}

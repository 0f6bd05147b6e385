package com.vmware.o11n.workflow.schemadesigner.figures;

import ch.dunes.model.workflow.WorkflowItem;

/**
 * Figure of a condition item: its "true" link (type 1) sets the item's out item and its "false"
 * link (type -1) the alternative out item.
 */
public abstract class ConditionFigure extends WorkflowItemFigure {
	private static final long serialVersionUID = 1L;

	/**
	 * Subclasses pass their condition item; the link type decides which of its two outputs a link
	 * sets.
	 */
	protected ConditionFigure(WorkflowItem item) {
		super(item);
	}
}

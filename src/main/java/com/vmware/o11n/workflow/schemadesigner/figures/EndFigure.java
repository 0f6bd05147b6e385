package com.vmware.o11n.workflow.schemadesigner.figures;

import ch.dunes.model.workflow.WorkflowItemEnd;

/**
 * Figure of an end item: a normal end, or a thrown error when its end mode is 1.
 */
public class EndFigure extends WorkflowItemFigure {
	private static final long serialVersionUID = 1L;

	/**
	 * Both the end and the throw palette entries build this figure; only the item's end mode tells
	 * them apart.
	 */
	public EndFigure(WorkflowItemEnd item) {
		super(item);
	}
}

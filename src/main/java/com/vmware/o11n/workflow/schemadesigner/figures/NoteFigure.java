package com.vmware.o11n.workflow.schemadesigner.figures;

/**
 * A figure that only annotates the schema: it never takes part in a link.
 */
public abstract class NoteFigure extends Figure {
	private static final long serialVersionUID = 1L;

	/**
	 * Subclasses choose the initial size, e.g. 160 by 80 for a workflow note.
	 */
	protected NoteFigure(double width, double height) {
		super(width, height);
	}
}

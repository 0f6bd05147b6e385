package com.vmware.o11n.workflow.schemadesigner.figures;

/**
 * A figure drawn as an edge between two other figures.
 */
public abstract class Link extends Figure {
	private static final long serialVersionUID = 1L;

	/**
	 * An edge has no size of its own: 0 by 0.
	 */
	protected Link() {
		super(0, 0);
	}

	/**
	 * Empty label, so the graph draws no text on edges.
	 */
	@Override
	public String toString() {
		return "";
	}
}

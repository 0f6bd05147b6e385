package com.vmware.o11n.workflow.schemadesigner.diagrammodel;

import ch.dunes.model.debugger.Breakpoint;

import com.mxgraph.model.mxCell;
import com.mxgraph.model.mxGeometry;
import com.vmware.o11n.workflow.schemadesigner.figures.Figure;

/**
 * Vertex of the schema holding a figure, sized as the figure, and the debugger breakpoint set on
 * its item.
 */
public class WorkflowItemCell extends mxCell {
	private static final long serialVersionUID = 1L;

	private Breakpoint breakpoint;

	public WorkflowItemCell(Object value, String style) {
		// The geometry starts at the origin with the figure's size; any value that is not a Figure
		// gives a zero sized vertex. Callers set the location afterwards.
		super(value, new mxGeometry(0, 0, width(value), height(value)), style);
		setVertex(true);
		// Connectable so that links can start and end on it.
		setConnectable(true);
	}

	private static double width(Object value) {
		return value instanceof Figure ? ((Figure) value).getWidth() : 0;
	}

	private static double height(Object value) {
		return value instanceof Figure ? ((Figure) value).getHeight() : 0;
	}

	public Breakpoint getBreakpoint() {
		return breakpoint;
	}

	public void setBreakpoint(Breakpoint breakpoint) {
		this.breakpoint = breakpoint;
	}
}

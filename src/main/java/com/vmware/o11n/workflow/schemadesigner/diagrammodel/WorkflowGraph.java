package com.vmware.o11n.workflow.schemadesigner.diagrammodel;

import ch.dunes.model.workflow.WorkflowItem;

import com.mxgraph.model.mxCell;
import com.mxgraph.model.mxIGraphModel;
import com.mxgraph.util.mxConstants;
import com.mxgraph.view.mxGraph;
import com.vmware.o11n.workflow.schemadesigner.figures.Figure;
import com.vmware.o11n.workflow.schemadesigner.figures.StartFigure;
import com.vmware.o11n.workflow.schemadesigner.figures.WorkflowItemFigure;
import com.vmware.o11n.workflow.schemadesigner.figures.WorkflowNoteFigure;
import com.vmware.o11n.workflow.schemadesigner.style.StyleResolver;

import java.awt.Point;
import java.util.Map;

/**
 * The graph of a workflow schema. Its vertices hold figures, its edges links between them, and
 * the "out" and "err" children of a vertex are the ports links start from. The schema is flat:
 * cells are never nested into one another. Editing a label renames the item or rewrites the note
 * rather than replacing the figure.
 */
public class WorkflowGraph extends mxGraph {
	public static final String PORT_OUT = "out";
	public static final String PORT_ERROR = "err";

	private final StyleResolver styleResolver;

	public WorkflowGraph(boolean editable, StyleResolver styleResolver) {
		this.styleResolver = styleResolver;
		setCellsEditable(editable);
		setCellsDeletable(editable);
		setCellsMovable(editable);
		setCellsResizable(editable);
		// Edges stay bound to two distinct vertices: they cannot be detached, dangle, attach to
		// other edges or loop back.
		setCellsDisconnectable(false);
		setCellsBendable(false);
		setConnectableEdges(false);
		setAllowDanglingEdges(false);
		setAllowLoops(false);
		setDropEnabled(editable);
		setSplitEnabled(editable);
		setEdgeLabelsMovable(false);
		setGridEnabled(true);
		// Moved and dropped cells snap to multiples of 10.
		setGridSize(10);
		// This changes the stylesheet's shared default, so every edge without a style of its own
		// is drawn orthogonal and grey.
		Map<String, Object> edge = getStylesheet().getDefaultEdgeStyle();
		edge.put(mxConstants.STYLE_EDGE, mxConstants.EDGESTYLE_ORTHOGONAL);
		edge.put(mxConstants.STYLE_STROKECOLOR, "#555555");
	}

	public StyleResolver getStyleResolver() {
		return styleResolver;
	}

	@Override
	public boolean isPort(Object cell) {
		if (cell instanceof mxCell) {
			Object value = ((mxCell) cell).getValue();
			// A child named out or err is a port only under a vertex; a top level cell with such a
			// value is not one.
			return (PORT_OUT.equals(value) || PORT_ERROR.equals(value)) && getModel().isVertex(getModel().getParent(cell));
		}
		return false;
	}

	@Override
	public boolean isCellSelectable(Object cell) {
		// Ports are hidden and fixed to their vertex, so they are never selected or moved on their
		// own.
		return !isPort(cell) && super.isCellSelectable(cell);
	}

	@Override
	public boolean isCellMovable(Object cell) {
		return !isPort(cell) && super.isCellMovable(cell);
	}

	/** Only notes change size. */
	@Override
	public boolean isCellResizable(Object cell) {
		return valueOf(cell) instanceof WorkflowNoteFigure && super.isCellResizable(cell);
	}

	/** Item names and note texts are edited in place. */
	@Override
	public boolean isCellEditable(Object cell) {
		Object value = valueOf(cell);
		return (value instanceof WorkflowItemFigure || value instanceof WorkflowNoteFigure) && super.isCellEditable(cell);
	}

	/** The start of the workflow stays; its global error handler may go. */
	@Override
	public boolean isCellDeletable(Object cell) {
		Object value = valueOf(cell);
		// Exact class test, so subclasses of StartFigure stay deletable; ports never are.
		return !isPort(cell) && !(value != null && value.getClass() == StartFigure.class) && super.isCellDeletable(cell);
	}

	@Override
	public boolean isCellFoldable(Object cell, boolean collapse) {
		// The schema is flat, so there is nothing to fold.
		return false;
	}

	@Override
	public String getToolTipForCell(Object cell) {
		Object value = valueOf(cell);
		return value instanceof Figure ? ((Figure) value).getToolTip() : null;
	}

	@Override
	public String convertValueToString(Object cell) {
		// Ports show no label text.
		return isPort(cell) ? "" : super.convertValueToString(cell);
	}

	/**
	 * Sets the edited text as display name of the item or as text of the note, and keeps the
	 * figure as value of the cell.
	 */
	@Override
	public void cellLabelChanged(Object cell, Object value, boolean autoSize) {
		Object figure = valueOf(cell);
		String text = value == null ? null : value.toString();
		mxIGraphModel model = getModel();
		model.beginUpdate();
		try {
			if (figure instanceof WorkflowItemFigure) {
				WorkflowItem item = ((WorkflowItemFigure) figure).getWorkflowItem();
				item.setDisplayName(text);
			} else if (figure instanceof WorkflowNoteFigure) {
				((WorkflowNoteFigure) figure).getWorkflowNote().setText(text);
			} else {
				// Any other cell stores the edited value as given and returns here; the finally
				// block still ends the update.
				model.setValue(cell, value);
				return;
			}
			// same value again: records the change so that the view redraws the label
			model.setValue(cell, figure);
		} finally {
			model.endUpdate();
		}
	}

	/**
	 * Moves keep the schema flat: a vertex under the dropped cells is never their new parent.
	 */
	@Override
	public Object[] moveCells(Object[] cells, double dx, double dy, boolean clone, Object target, Point location) {
		// Dropping onto a vertex would nest the cells in it. A clone still needs a parent, so it
		// goes to the default parent; a plain move passes null and keeps the cells' current
		// parent.
		if (target != null && getModel().isVertex(target)) {
			target = clone ? getDefaultParent() : null;
		}
		return super.moveCells(cells, dx, dy, clone, target, location);
	}

	/**
	 * Cells that come from outside this graph (a palette) are inserted as copies, so the same
	 * prototype can be dropped again.
	 */
	@Override
	public Object splitEdge(Object edge, Object[] cells, Object newEdge, double dx, double dy) {
		// Only the first cell is tested, so all dropped cells are taken to come from the same
		// place.
		if (cells != null && cells.length > 0 && !getModel().contains(cells[0])) {
			cells = cloneCells(cells);
		}
		return super.splitEdge(edge, cells, newEdge, dx, dy);
	}

	private Object valueOf(Object cell) {
		return cell instanceof mxCell ? ((mxCell) cell).getValue() : null;
	}
}

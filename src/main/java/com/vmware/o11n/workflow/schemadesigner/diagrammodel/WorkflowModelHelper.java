package com.vmware.o11n.workflow.schemadesigner.diagrammodel;

import ch.dunes.model.workflow.ConditionElement;
import ch.dunes.model.workflow.Workflow;
import ch.dunes.model.workflow.WorkflowItem;
import ch.dunes.model.workflow.WorkflowItemCondition;
import ch.dunes.model.workflow.WorkflowItemSwitch;
import ch.dunes.model.workflow.WorkflowNote;

import com.mxgraph.model.mxCell;
import com.mxgraph.model.mxGeometry;
import com.mxgraph.model.mxIGraphModel;
import com.mxgraph.view.mxGraph;
import com.vmware.o11n.workflow.schemadesigner.figures.EndFigure;
import com.vmware.o11n.workflow.schemadesigner.figures.Figure;
import com.vmware.o11n.workflow.schemadesigner.figures.ItemLink;
import com.vmware.o11n.workflow.schemadesigner.figures.StartFigure;
import com.vmware.o11n.workflow.schemadesigner.figures.SwitchFigure;
import com.vmware.o11n.workflow.schemadesigner.figures.WorkflowItemFigure;
import com.vmware.o11n.workflow.schemadesigner.figures.WorkflowNoteFigure;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Queries and edits of the schema graph that keep it in step with the workflow model.
 */
public class WorkflowModelHelper {
	/** Prototype id of the palette element that asks which kind of error handler to add. */
	public static final String ERROR_HANDLER_PROTOTYPE_ID = "advanced.errorHandler";

	/**
	 * Finds the top level cell for a key: the cell holding the key as value, the cell of a
	 * workflow item, or, for a string, the cell with that id or the item with that name.
	 *
	 * @return the cell, null when none matches
	 */
	public static mxCell findCell(mxGraph graph, Object key) {
		// A null key matches nothing.
		if (key == null) {
			return null;
		}
		mxIGraphModel model = graph.getModel();
		Object parent = graph.getDefaultParent();
		// Only direct children of the default parent are searched, so ports under vertices are
		// never returned.
		for (int i = 0; i < model.getChildCount(parent); i++) {
			mxCell cell = (mxCell) model.getChildAt(parent, i);
			Object value = cell.getValue();
			// Each child is tested by identity, then by item, then by id; the first child in order
			// that matches wins.
			if (value == key) {
				return cell;
			}
			if (value instanceof WorkflowItemFigure) {
				WorkflowItem item = ((WorkflowItemFigure) value).getWorkflowItem();
				if (item == key || (key instanceof String && key.equals(item.getName()))) {
					return cell;
				}
			}
			if (key instanceof String && key.equals(cell.getId())) {
				return cell;
			}
		}
		return null;
	}

	/**
	 * @return the edges leaving the cell with a link of this type
	 */
	public static List<mxCell> getOutgoingEdges(mxCell cell, int type) {
		List<mxCell> edges = new ArrayList<mxCell>();
		for (int i = 0; i < cell.getEdgeCount(); i++) {
			mxCell edge = (mxCell) cell.getEdgeAt(i);
			// Only edges that start at this cell and hold an ItemLink count.
			if (edge.getSource() == cell && edge.getValue() instanceof ItemLink && ((ItemLink) edge.getValue()).getType() == type) {
				edges.add(edge);
			}
		}
		return edges;
	}

	public static boolean hasOutgoingEdge(mxCell cell, int type) {
		return !getOutgoingEdges(cell, type).isEmpty();
	}

	public static boolean hasIncomingEdge(mxCell cell, int type) {
		for (int i = 0; i < cell.getEdgeCount(); i++) {
			mxCell edge = (mxCell) cell.getEdgeAt(i);
			if (edge.getTarget() == cell && edge.getValue() instanceof ItemLink && ((ItemLink) edge.getValue()).getType() == type) {
				return true;
			}
		}
		return false;
	}

	/**
	 * @return whether an error link leads to the cell
	 */
	public static boolean isErrorHandler(WorkflowItemCell cell) {
		return hasIncomingEdge(cell, ItemLink.ERROR);
	}

	/**
	 * @return whether the cell holds the item the workflow's global error handler starts with
	 */
	public static boolean isGlobalErrorHandler(WorkflowItemCell cell, Workflow workflow) {
		Object name = workflow.getDefaultErrorHandlerItemName();
		return name != null && cell.getValue() instanceof WorkflowItemFigure
				&& name.equals(((WorkflowItemFigure) cell.getValue()).getWorkflowItem().getName());
	}

	/**
	 * @return whether the item comes from the palette's error handler element
	 */
	public static boolean isErrorHandlerPrototype(Object item) {
		return item instanceof WorkflowItem && ERROR_HANDLER_PROTOTYPE_ID.equals(((WorkflowItem) item).getPrototypeId());
	}

	/**
	 * @return whether the flow stops at the cell's figure
	 */
	public static boolean isTerminalFigure(WorkflowItemCell cell) {
		return cell.getValue() instanceof EndFigure;
	}

	/**
	 * Removes the cell and every cell that can be reached from it through outgoing links but no
	 * longer from a start (the workflow start or its global error handler).
	 */
	public static void removeDisconnectedSubgraph(mxGraph graph, mxCell cell) {
		// A cell that is already out of the graph has no parent and is left as it is.
		if (cell == null || cell.getParent() == null) {
			return;
		}
		Set<mxCell> fromCell = reach(cell, null);
		Set<mxCell> fromStarts = new HashSet<mxCell>();
		mxIGraphModel model = graph.getModel();
		Object parent = graph.getDefaultParent();
		for (int i = 0; i < model.getChildCount(parent); i++) {
			mxCell child = (mxCell) model.getChildAt(parent, i);
			// Subclasses of StartFigure count as starts too. The removed cell is the barrier, so
			// cells a start reaches only through it are removed with it.
			if (child != cell && child.getValue() instanceof StartFigure) {
				fromStarts.addAll(reach(child, cell));
			}
		}
		fromCell.removeAll(fromStarts);
		// true also removes the edges attached to the removed cells.
		graph.removeCells(fromCell.toArray(), true);
	}

	/** The vertices reachable from the start through outgoing links, not passing the barrier. */
	private static Set<mxCell> reach(mxCell start, mxCell barrier) {
		Set<mxCell> reached = new HashSet<mxCell>();
		Deque<mxCell> todo = new ArrayDeque<mxCell>();
		todo.add(start);
		while (!todo.isEmpty()) {
			mxCell cell = todo.poll();
			// Each cell is visited once, so a cycle in the schema still ends the walk.
			if (cell == barrier || !reached.add(cell)) {
				continue;
			}
			for (int i = 0; i < cell.getEdgeCount(); i++) {
				mxCell edge = (mxCell) cell.getEdgeAt(i);
				// Only edges leaving the cell are followed; edges without a target are skipped.
				if (edge.getSource() == cell && edge.getTarget() != null) {
					todo.add((mxCell) edge.getTarget());
				}
			}
		}
		return reached;
	}

	/**
	 * Removes the edges leaving the cell that the item's model does not hold (after a split the
	 * item may keep a link it had before).
	 */
	public static void removeIncorrectOutEdges(mxGraph graph, mxCell cell) {
		if (!(cell.getValue() instanceof WorkflowItemFigure)) {
			return;
		}
		WorkflowItem item = ((WorkflowItemFigure) cell.getValue()).getWorkflowItem();
		List<Object> incorrect = new ArrayList<Object>();
		for (int i = 0; i < cell.getEdgeCount(); i++) {
			mxCell edge = (mxCell) cell.getEdgeAt(i);
			// Incoming edges and edges to cells that hold no item are never judged.
			if (edge.getSource() != cell || !(edge.getValue() instanceof ItemLink) || edge.getTarget() == null
					|| !(edge.getTarget().getValue() instanceof WorkflowItemFigure)) {
				continue;
			}
			String target = ((WorkflowItemFigure) edge.getTarget().getValue()).getWorkflowItem().getName();
			// A null model target never equals a name, so such an edge counts as incorrect.
			if (!target.equals(modelTarget(item, (ItemLink) edge.getValue(), cell.getValue() instanceof SwitchFigure))) {
				incorrect.add(edge);
			}
		}
		if (!incorrect.isEmpty()) {
			// Only these edges go; their end cells stay.
			graph.removeCells(incorrect.toArray());
		}
	}

	/** Name of the item the model links to through the output the link stands for. */
	private static String modelTarget(WorkflowItem item, ItemLink link, boolean isSwitch) {
		if (isSwitch) {
			for (Object condition : ((WorkflowItemSwitch) item).getConditions()) {
				// Matched by the condition id set on the link when the switch edges were built. No
				// match returns null, which marks the edge incorrect.
				if (((ConditionElement) condition).getId() == link.getId()) {
					return ((ConditionElement) condition).getConditionLabel();
				}
			}
			return null;
		}
		// TRUE and NORMAL links both stand for the main output.
		switch (link.getType()) {
		case ItemLink.FALSE:
			return ((WorkflowItemCondition) item).getAltOutName();
		case ItemLink.ERROR:
			return item.getCatchName();
		default:
			return item.getOutName();
		}
	}

	/**
	 * Writes the cell geometry back to the model: the location of an item or of the start, the
	 * location and size of a note.
	 */
	public static void resizeWorkflowItemDimensionsAndLocation(mxCell cell, Figure figure) {
		mxGeometry geometry = cell.getGeometry();
		// A cell without geometry, or a null figure, writes nothing back.
		if (geometry == null || figure == null) {
			return;
		}
		// Bounds are set on every figure, whatever the model writes below.
		figure.setBounds(geometry.getX(), geometry.getY(), geometry.getWidth(), geometry.getHeight());
		if (figure instanceof WorkflowItemFigure) {
			((WorkflowItemFigure) figure).getWorkflowItem().setLocation(geometry.getX(), geometry.getY());
		} else if (figure instanceof WorkflowNoteFigure) {
			WorkflowNote note = ((WorkflowNoteFigure) figure).getWorkflowNote();
			note.setLocation(geometry.getX(), geometry.getY());
			note.setSize(geometry.getWidth(), geometry.getHeight());
		} else if (figure.getClass() == StartFigure.class && ((StartFigure) figure).getWorkflow() != null) {
			((StartFigure) figure).getWorkflow().setStartLocation(geometry.getX(), geometry.getY());
		}
	}
}

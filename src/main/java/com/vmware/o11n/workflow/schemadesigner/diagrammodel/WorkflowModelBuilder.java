/*
 * Turns a workflow into its schema graph and keeps adding to that graph later. init builds
 * everything inside one model update. It first creates the start cell, then one cell per item
 * keyed by item name, then the notes. After that it adds the root link, the global error handler
 * cell and its link, and finally every item's output links, once all targets exist. Cells go
 * through addCell, which sizes, places and adds them and gives each non-note cell two hidden
 * ports. Links go through addEdge, which inserts the edge and writes the link into the workflow.
 * init must run first, because every other method reads the three fields it sets.
 */
package com.vmware.o11n.workflow.schemadesigner.diagrammodel;

import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.debugger.Breakpoint;
import ch.dunes.model.workflow.ConditionElement;
import ch.dunes.model.workflow.Workflow;
import ch.dunes.model.workflow.WorkflowItem;
import ch.dunes.model.workflow.WorkflowItemCondition;
import ch.dunes.model.workflow.WorkflowItemCustomCondition;
import ch.dunes.model.workflow.WorkflowItemDecisionActivity;
import ch.dunes.model.workflow.WorkflowItemEnd;
import ch.dunes.model.workflow.WorkflowItemForeach;
import ch.dunes.model.workflow.WorkflowItemGenericCondition;
import ch.dunes.model.workflow.WorkflowItemInput;
import ch.dunes.model.workflow.WorkflowItemLink;
import ch.dunes.model.workflow.WorkflowItemSubElements;
import ch.dunes.model.workflow.WorkflowItemSwitch;
import ch.dunes.model.workflow.WorkflowItemTask;
import ch.dunes.model.workflow.WorkflowItemWaitingEvent;
import ch.dunes.model.workflow.WorkflowItemWaitingTimer;
import ch.dunes.model.workflow.WorkflowNote;

import com.mxgraph.model.mxCell;
import com.mxgraph.model.mxGeometry;
import com.mxgraph.model.mxIGraphModel;
import com.mxgraph.util.mxPoint;
import com.vmware.o11n.workflow.schemadesigner.figures.CustomConditionFigure;
import com.vmware.o11n.workflow.schemadesigner.figures.DecisionActivityFigure;
import com.vmware.o11n.workflow.schemadesigner.figures.DefaultErrorHandlerFigure;
import com.vmware.o11n.workflow.schemadesigner.figures.EndFigure;
import com.vmware.o11n.workflow.schemadesigner.figures.Figure;
import com.vmware.o11n.workflow.schemadesigner.figures.GenericConditionFigure;
import com.vmware.o11n.workflow.schemadesigner.figures.ItemLink;
import com.vmware.o11n.workflow.schemadesigner.figures.StartFigure;
import com.vmware.o11n.workflow.schemadesigner.figures.SwitchFigure;
import com.vmware.o11n.workflow.schemadesigner.figures.TaskFigure;
import com.vmware.o11n.workflow.schemadesigner.figures.WorkflowItemFigure;
import com.vmware.o11n.workflow.schemadesigner.figures.WorkflowItemForeachFigure;
import com.vmware.o11n.workflow.schemadesigner.figures.WorkflowItemInputFigure;
import com.vmware.o11n.workflow.schemadesigner.figures.WorkflowItemSubElementsFigure;
import com.vmware.o11n.workflow.schemadesigner.figures.WorkflowItemWaitingEventFigure;
import com.vmware.o11n.workflow.schemadesigner.figures.WorkflowItemWaitingTimerFigure;
import com.vmware.o11n.workflow.schemadesigner.figures.WorkflowLinkFigure;
import com.vmware.o11n.workflow.schemadesigner.figures.WorkflowNoteFigure;
import com.vmware.o11n.workflow.schemadesigner.style.StyleResolver;
import com.vmware.o11n.workflow.schemadesigner.style.StyleType;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds the schema graph of a workflow (start, items, notes, global error handler and the links
 * the items' outputs name) and adds cells to it afterwards. The cell of an item has the item's
 * name as id.
 */
public class WorkflowModelBuilder {
	/** Distance between the global error handler figure and the item it starts with. */
	private static final double ERROR_HANDLER_OFFSET = 100;

	/**
	 * Set only by init; until then addCell, addEdge, addVertex and addCellPorts have no graph to
	 * work on.
	 */
	private WorkflowGraph graph;
	private Workflow workflow;
	private StyleResolver styleResolver;

	public StyleResolver getStyleResolver() {
		return styleResolver;
	}

	/**
	 * Fills the graph with the workflow's schema; the breakpoints, keyed by item name, go to the
	 * cells of their items.
	 */
	public void init(WorkflowGraph graph, Workflow workflow, Map<String, Breakpoint> breakpoints, StyleResolver styleResolver) {
		// The fields are assigned before building because addCell, style and addEdge read them
		// rather than taking parameters.
		this.graph = graph;
		this.workflow = workflow;
		this.styleResolver = styleResolver;
		mxIGraphModel model = graph.getModel();
		// Maps item name to cell so links can be resolved by the names the items store. If two
		// items share a name, the later cell replaces the earlier one here.
		Map<String, WorkflowItemCell> cells = new HashMap<String, WorkflowItemCell>();
		// Groups all additions into one model update; the finally closes it even when a cast fails
		// or figureFromItem throws partway.
		model.beginUpdate();
		try {
			StartFigure start = new StartFigure();
			start.setWorkflow(workflow);
			WorkflowItemCell startCell = addCell(start, workflow.getStartX(), workflow.getStartY());
			for (Object object : workflow.getWorkflowItems()) {
				WorkflowItem item = (WorkflowItem) object;
				// figureFromItem throws for an item kind it does not know, which aborts the rest
				// of the build.
				WorkflowItemCell cell = addCell(figureFromItem(item), item.getGraphX(), item.getGraphY());
				// The id is the item name, which is what a string key in
				// WorkflowModelHelper.findCell can match.
				cell.setId(item.getName());
				// Breakpoints are optional; an item with no entry gets a null breakpoint.
				if (breakpoints != null) {
					cell.setBreakpoint(breakpoints.get(item.getName()));
				}
				cells.put(item.getName(), cell);
			}
			for (Object object : workflow.getWorkflowNotes()) {
				WorkflowNote note = (WorkflowNote) object;
				WorkflowItemCell cell = addCell(new WorkflowNoteFigure(note), note.getGraphX(), note.getGraphY());
				// A stored note size replaces the figure's default size only when both sides are
				// positive.
				if (note.getWidth() > 0 && note.getHeight() > 0) {
					cell.getGeometry().setWidth(note.getWidth());
					cell.getGeometry().setHeight(note.getHeight());
				}
			}
			WorkflowItem root = workflow.getRootWorkflowItem();
			// The start is linked only when the root item has a cell. connectModel repeats the
			// setItemName call through the start figure.
			if (root != null && cells.containsKey(root.getName())) {
				start.setItemName(root.getName());
				addEdge(workflow, startCell, cells.get(root.getName()), ItemLink.NORMAL);
			}
			Object handlerName = workflow.getDefaultErrorHandlerItemName();
			// HashMap would accept a null key, but a null name means there is no handler, so the
			// lookup is skipped.
			WorkflowItemCell handlerItem = handlerName == null ? null : cells.get(handlerName);
			if (handlerItem != null) {
				DefaultErrorHandlerFigure handler = new DefaultErrorHandlerFigure();
				handler.setWorkflow(workflow);
				mxGeometry geometry = handlerItem.getGeometry();
				// The handler sits ERROR_HANDLER_OFFSET to the left at the same height: an item at
				// (300, 80) puts it at (200, 80). Because its source is a start figure,
				// connectModel sets the default error handler name and ignores the ERROR type.
				addEdge(workflow, addCell(handler, geometry.getX() - ERROR_HANDLER_OFFSET, geometry.getY()), handlerItem, ItemLink.ERROR);
			}
			// Runs after every item cell exists, so any name can be resolved. HashMap order is
			// unspecified, so the order in which edges are inserted varies.
			for (WorkflowItemCell cell : cells.values()) {
				addItemEdges(cell, cells);
			}
		} finally {
			model.endUpdate();
		}
	}

	/** Adds the edges of the outputs the cell's item names. */
	private void addItemEdges(WorkflowItemCell cell, Map<String, WorkflowItemCell> cells) {
		// Every cell in the map was built from figureFromItem, so its value is a
		// WorkflowItemFigure.
		WorkflowItem item = ((WorkflowItemFigure) cell.getValue()).getWorkflowItem();
		if (item instanceof WorkflowItemSwitch) {
			for (Object object : ((WorkflowItemSwitch) item).getConditions()) {
				ConditionElement condition = (ConditionElement) object;
				// A switch links by each condition's label. Labels that name no cell get no edge.
				WorkflowItemCell target = cells.get(condition.getConditionLabel());
				if (target != null) {
					ItemLink link = new ItemLink((Figure) cell.getValue(), (Figure) target.getValue(), ItemLink.NORMAL, 0);
					// The link is bound to its condition. It is inserted directly rather than
					// through addEdge, so connectModel is not called and the model is left
					// unchanged.
					link.setId(condition.getId());
					graph.insertEdge(graph.getDefaultParent(), null, link, cell, target, styleResolver.getEdgeStyle(link));
				}
			}
		} else {
			// A missing out name makes the lookup return null, which the private addEdge skips.
			// Condition items get a TRUE link instead of NORMAL.
			addEdge(cell, cells.get(item.getOutName()), item instanceof WorkflowItemCondition ? ItemLink.TRUE : ItemLink.NORMAL);
			if (item instanceof WorkflowItemCondition) {
				addEdge(cell, cells.get(((WorkflowItemCondition) item).getAltOutName()), ItemLink.FALSE);
			}
		}
		// Every item, switches included, may have an error link to its catch item.
		addEdge(cell, cells.get(item.getCatchName()), ItemLink.ERROR);
	}

	/**
	 * Lets callers pass map lookups directly; a null target adds nothing.
	 */
	private void addEdge(WorkflowItemCell source, WorkflowItemCell target, int type) {
		if (target != null) {
			addEdge(workflow, source, target, type);
		}
	}

	private WorkflowItemCell addCell(Figure figure, double x, double y) {
		// WorkflowItemCell takes its initial width and height from the figure.
		WorkflowItemCell cell = new WorkflowItemCell(figure, style(figure));
		cell.getGeometry().setX(x);
		cell.getGeometry().setY(y);
		// Keeps the figure's bounds equal to the cell geometry.
		figure.setBounds(x, y, cell.getGeometry().getWidth(), cell.getGeometry().getHeight());
		// Appended as the last child of the default parent.
		graph.getModel().add(graph.getDefaultParent(), cell, graph.getModel().getChildCount(graph.getDefaultParent()));
		// Notes never take part in links, so they get no ports.
		if (!(figure instanceof WorkflowNoteFigure)) {
			addCellPorts(cell);
		}
		return cell;
	}

	private String style(Object figureOrItem) {
		// A null workflow passes a null factory to the style resolver.
		return styleResolver.getVertexStyle((IVSOFactoryClient) (workflow == null ? null : workflow.getFactory()), figureOrItem,
				StyleType.DEFAULT);
	}

	/**
	 * Adds a cell for the item at the item's location; the graph then inserts the item into the
	 * workflow if it is not in yet.
	 */
	public WorkflowItemCell addVertex(WorkflowItem item, Figure figure) {
		WorkflowItemCell cell = new WorkflowItemCell(figure, style(figure));
		cell.getGeometry().setX(item.getGraphX());
		cell.getGeometry().setY(item.getGraphY());
		// Unlike addCell, this goes through graph.addCell and adds no ports and no figure bounds.
		graph.addCell(cell);
		return cell;
	}

	/**
	 * Links two cells with a link of the given type and writes the link into the model.
	 */
	public mxCell addEdge(Workflow workflow, mxCell source, WorkflowItemCell target, int type) {
		// Passing 0 leaves the link unbound (NO_ID), so connectModel makes no change for a switch
		// source.
		ItemLink link = new ItemLink((Figure) source.getValue(), (Figure) target.getValue(), type, 0);
		mxCell edge = (mxCell) graph.insertEdge(graph.getDefaultParent(), null, link, source, target, styleResolver.getEdgeStyle(link));
		// Runs after insertion, so the model is updated only once the edge exists in the graph.
		link.connectModel();
		return edge;
	}

	/**
	 * Gives the cell its two hidden ports, "out" (right) and "err" (bottom right), unless it has
	 * them already (a copied cell).
	 */
	public void addCellPorts(mxCell cell) {
		// A cell that already has any port is left alone, so ports are never doubled.
		for (int i = 0; i < cell.getChildCount(); i++) {
			if (graph.isPort(cell.getChildAt(i))) {
				return;
			}
		}
		// Relative positions: (1.0, 0.5) is the middle of the right side, (1.0, 1.0) the bottom
		// right corner.
		addPort(cell, WorkflowGraph.PORT_OUT, 1.0, 0.5, "#2E9E3E");
		addPort(cell, WorkflowGraph.PORT_ERROR, 1.0, 1.0, "#C62828");
	}

	private void addPort(mxCell cell, String name, double x, double y, String color) {
		mxGeometry geometry = new mxGeometry(x, y, 10, 10);
		geometry.setRelative(true);
		// The -5 offset centres the 10 by 10 port on its point. On a 40 by 40 cell, the out point
		// (40, 20) gives a port spanning 35–45 by 15–25.
		geometry.setOffset(new mxPoint(-5, -5));
		mxCell port = new mxCell(name, geometry, "shape=ellipse;perimeter=ellipsePerimeter;noLabel=1;strokeColor=#FFFFFF;fillColor=" + color);
		port.setVertex(true);
		// Ports stay hidden; the check at the top of addCellPorts still finds them.
		port.setVisible(false);
		graph.getModel().add(cell, port, cell.getChildCount());
	}

	/**
	 * @return the figure that shows this kind of item
	 */
	public WorkflowItemFigure figureFromItem(WorkflowItem item) {
		// The first matching type wins, so an item class that extends two of the checked types
		// gets the earlier figure.
		if (item instanceof WorkflowItemTask) {
			return new TaskFigure((WorkflowItemTask) item);
		} else if (item instanceof WorkflowItemLink) {
			return new WorkflowLinkFigure((WorkflowItemLink) item);
		} else if (item instanceof WorkflowItemForeach) {
			return new WorkflowItemForeachFigure((WorkflowItemForeach) item);
		} else if (item instanceof WorkflowItemSubElements) {
			return new WorkflowItemSubElementsFigure((WorkflowItemSubElements) item);
		} else if (item instanceof WorkflowItemInput) {
			return new WorkflowItemInputFigure((WorkflowItemInput) item);
		} else if (item instanceof WorkflowItemWaitingEvent) {
			return new WorkflowItemWaitingEventFigure((WorkflowItemWaitingEvent) item);
		} else if (item instanceof WorkflowItemWaitingTimer) {
			return new WorkflowItemWaitingTimerFigure((WorkflowItemWaitingTimer) item);
		} else if (item instanceof WorkflowItemEnd) {
			return new EndFigure((WorkflowItemEnd) item);
		} else if (item instanceof WorkflowItemSwitch) {
			return new SwitchFigure((WorkflowItemSwitch) item);
		} else if (item instanceof WorkflowItemGenericCondition) {
			return new GenericConditionFigure((WorkflowItemGenericCondition) item);
		} else if (item instanceof WorkflowItemCustomCondition) {
			return new CustomConditionFigure((WorkflowItemCustomCondition) item);
		} else if (item instanceof WorkflowItemDecisionActivity) {
			return new DecisionActivityFigure((WorkflowItemDecisionActivity) item);
		}
		// Reached for any other item kind.
		throw new IllegalArgumentException("No figure for workflow item " + item.getClass().getName());
	}

	/**
	 * Writes the cell's location (and a note's size) back to the model.
	 */
	public void updateWorkflowItemDimensionsAndLocation(mxCell cell, Figure figure) {
		// The helper sets the figure's bounds from the geometry, then writes the location to an
		// item, location and size to a note, or the start location to the workflow.
		WorkflowModelHelper.resizeWorkflowItemDimensionsAndLocation(cell, figure);
	}
}

/*
 * Checks that a graph built from a one-task workflow (start, task, end) shows the model's items
 * and links, and that add, move, link and delete edits on the graph change the workflow. Each test
 * first calls open, which fills the shared fields: it builds the model and lets the builder fill
 * the graph, and only then registers the four handlers on graph events, so later graph edits reach
 * the workflow through them. The foreach test uses open only for its workflow and checks the
 * helper's output binding.
 */
package com.vmware.o11n.workflow.schemadesigner.diagrammodel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.dunes.gui.workflow.editor.plugin.WorkflowForeachFigureCreatorHelper;
import ch.dunes.gui.workflow.editor.schemadesigner.handlers.CellAddedHandler;
import ch.dunes.gui.workflow.editor.schemadesigner.handlers.CellConnectedHandler;
import ch.dunes.gui.workflow.editor.schemadesigner.handlers.CellDeletedHandler;
import ch.dunes.gui.workflow.editor.schemadesigner.handlers.CellDraggedHandler;
import ch.dunes.model.dunes.ScriptModuleParameter;
import ch.dunes.model.workflow.Workflow;
import ch.dunes.model.workflow.WorkflowItemEnd;
import ch.dunes.model.workflow.WorkflowItemForeach;
import ch.dunes.model.workflow.WorkflowItemTask;

import com.mxgraph.model.mxCell;
import com.mxgraph.util.mxEvent;
import com.mxgraph.util.mxEventSource;
import com.vmware.o11n.workflow.schemadesigner.figures.EndFigure;
import com.vmware.o11n.workflow.schemadesigner.figures.ItemLink;
import com.vmware.o11n.workflow.schemadesigner.figures.StartFigure;
import com.vmware.o11n.workflow.schemadesigner.figures.TaskFigure;
import com.vmware.o11n.workflow.schemadesigner.style.StyleResolver;

import java.util.HashMap;

import org.junit.jupiter.api.Test;

/**
 * The designer shows the workflow's items and links, and its edits (add, move, link, delete) go
 * back into the workflow through the editor's graph handlers.
 */
class WorkflowDesignerTest {

	/**
	 * Set by open; JUnit 5 makes a new instance for each test method, so no test sees another
	 * test's model or graph.
	 */
	private Workflow workflow;
	private WorkflowItemTask task;
	private WorkflowItemEnd end;
	private WorkflowGraph graph;
	private WorkflowModelBuilder builder;

	/** start -> task -> end, with the handlers the schema editor installs. */
	private void open() {
		workflow = new Workflow("wf");
		task = new WorkflowItemTask();
		task.setDisplayName("Do it");
		end = new WorkflowItemEnd();
		workflow.insertWorkflowItem(task);
		workflow.insertWorkflowItem(end);
		// These locations become the cells' geometry; showsItemsAndLinksOfTheModel expects the
		// task's x to be 100.
		task.setLocation(100, 50);
		end.setLocation(250, 50);
		// The task's out name and the root item name are what the graph shows as the task-to-end
		// link and as the start figure's link to the task.
		task.setOutName(end.getName());
		workflow.setRootItemName(task.getName());

		graph = new WorkflowGraph(true, new StyleResolver());
		builder = new WorkflowModelBuilder();
		// The builder fills the graph before any listener below is added, so the cells it makes do
		// not pass through CellAddedHandler or the other handlers.
		builder.init(graph, workflow, new HashMap<>(), new StyleResolver());
		// One event source is passed to both the delete handler and the connect handler.
		mxEventSource events = new mxEventSource();
		graph.addListener(mxEvent.REMOVE_CELLS, new CellDeletedHandler(workflow, events, null, null));
		graph.addListener(mxEvent.MOVE_CELLS, new CellDraggedHandler(graph, builder));
		graph.addListener(mxEvent.CELLS_ADDED, new CellAddedHandler(graph, workflow, builder));
		graph.addListener(mxEvent.CELL_CONNECTED, new CellConnectedHandler(graph, events, builder.getStyleResolver()));
	}

	@Test
	void showsItemsAndLinksOfTheModel() {
		open();
		mxCell taskCell = WorkflowModelHelper.findCell(graph, task);
		mxCell endCell = WorkflowModelHelper.findCell(graph, end.getName());
		// The label comes from the display name set in open, and the x comes from the location
		// 100.
		assertEquals("Do it", graph.convertValueToString(taskCell));
		assertEquals(100, taskCell.getGeometry().getX());
		assertTrue(endCell.getValue() instanceof EndFigure);
		// Exactly one normal outgoing edge is expected, and it must end at the end item's cell.
		assertEquals(1, WorkflowModelHelper.getOutgoingEdges(taskCell, ItemLink.NORMAL).size());
		assertSame(endCell, WorkflowModelHelper.getOutgoingEdges(taskCell, ItemLink.NORMAL).get(0).getTarget());
		// The start is not a workflow item, so it is found by its StartFigure value instead of by
		// findCell; its item name must be the root item set in open.
		mxCell start = findStart();
		assertEquals(task.getName(), ((StartFigure) start.getValue()).getItemName());
		assertSame(taskCell, WorkflowModelHelper.getOutgoingEdges(start, ItemLink.NORMAL).get(0).getTarget());
	}

	@Test
	void addMoveLinkAndDeleteChangeTheModel() {
		open();
		// add
		WorkflowItemTask added = new WorkflowItemTask();
		WorkflowItemCell cell = new WorkflowItemCell(new TaskFigure(added), null);
		// Adding the cell fires CELLS_ADDED; the asserts expect the handler to insert the item
		// into the workflow and to give the cell the item's name as its id.
		graph.addCell(cell);
		assertSame(workflow, added.getWorkflow());
		assertTrue(workflow.getWorkflowItems().contains(added));
		assertEquals(added.getName(), cell.getId());
		// move
		graph.moveCells(new Object[] {cell}, 40, 30);
		assertEquals(40, added.getGraphX());
		assertEquals(30, added.getGraphY());
		// link
		builder.addEdge(workflow, cell, (WorkflowItemCell) WorkflowModelHelper.findCell(graph, end), ItemLink.NORMAL);
		assertEquals(end.getName(), added.getOutName());
		// delete the first task: the start now leads to the end
		graph.removeCells(new Object[] {WorkflowModelHelper.findCell(graph, task)});
		assertFalse(workflow.getWorkflowItems().contains(task));
		assertNull(WorkflowModelHelper.findCell(graph, task));
		assertEquals(end.getName(), ((StartFigure) findStart().getValue()).getItemName());
		assertNotNull(workflow.getRootWorkflowItem());
		assertEquals(end.getName(), workflow.getRootWorkflowItem().getName());
	}

	/** A foreach over a workflow with an output binds it to the workflow's output of that array type. */
	@Test
	void foreachBindsTheOutputOfItsWorkflow() {
		open();
		Workflow each = new Workflow("each");
		// The inner workflow's output is a string and the outer workflow's output is an
		// Array/string; the foreach is expected to bind its output to that array output by name.
		each.getOutParameters().add(new ScriptModuleParameter("greeting", "string"));
		workflow.getOutParameters().add(new ScriptModuleParameter("greetings", "Array/string"));
		WorkflowItemForeach foreach = WorkflowForeachFigureCreatorHelper.createWorkflowItemForeach(workflow, each);
		assertEquals("greetings", foreach.getOutBinding().get(0).getExportName());
	}

	/**
	 * Scans the default parent's child vertices for the first cell holding a StartFigure; it
	 * returns null when there is none, and the callers do not check for that.
	 */
	private mxCell findStart() {
		for (Object child : graph.getChildVertices(graph.getDefaultParent())) {
			if (((mxCell) child).getValue() instanceof StartFigure) {
				return (mxCell) child;
			}
		}
		return null;
	}
}

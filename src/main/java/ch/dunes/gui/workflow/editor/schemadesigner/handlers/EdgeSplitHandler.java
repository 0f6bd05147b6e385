/*
 * Completes an mxGraph edge-split event, which carries the split edge, the dropped cells and the
 * new edge. If the only dropped cell has no parent, the new edge is connected to the old target
 * and the old edge is removed. Otherwise the first cell is the inserted item, placed between the
 * new edge's source and the old edge's target. A switch gets its default case wired to the next
 * item, wrong out edges are removed, nearby cells are laid out again with animation, and a
 * condition missing an outgoing link gets an End item. The graph is refreshed in both cases.
 */
package ch.dunes.gui.workflow.editor.schemadesigner.handlers;

import ch.dunes.gui.workflow.editor.schemadesigner.layout.AnimateReposition;
import ch.dunes.gui.workflow.editor.schemadesigner.layout.PartialRepositioningLayout;
import ch.dunes.gui.workflow.editor.schemadesigner.tools.AutoZoomTool;
import ch.dunes.gui.workflow.editor.schemadesigner.tools.FigureActionTool;
import ch.dunes.model.workflow.WorkflowItemCondition;
import ch.dunes.model.workflow.WorkflowItemEnd;
import ch.dunes.model.workflow.WorkflowItemSwitch;
import ch.dunes.util.StringUtil;

import com.mxgraph.model.mxCell;
import com.mxgraph.util.mxEventObject;
import com.mxgraph.util.mxEventSource;
import com.mxgraph.view.mxGraph;
import com.vmware.o11n.workflow.schemadesigner.diagrammodel.WorkflowModelHelper;
import com.vmware.o11n.workflow.schemadesigner.figures.ConditionFigure;
import com.vmware.o11n.workflow.schemadesigner.figures.ItemLink;
import com.vmware.o11n.workflow.schemadesigner.figures.SwitchFigure;
import com.vmware.o11n.workflow.schemadesigner.figures.WorkflowItemFigure;

import java.util.List;

public class EdgeSplitHandler implements mxEventSource.mxIEventListener {

	private mxGraph graph;
	private FigureActionTool figureHandler;
	private AutoZoomTool zoomTool;

	public EdgeSplitHandler(mxGraph model, AutoZoomTool zoomTool, FigureActionTool figureHandler) {
		this.graph = model;
		this.zoomTool = zoomTool;
		this.figureHandler = figureHandler;
	}

	/**
	 * Requires a non-empty cells array, because cells[0] is read in both branches.
	 */
	public void invoke(Object sender, mxEventObject evt) {

		mxCell edge = (mxCell) evt.getProperty("edge");
		Object[] cells = (Object[]) evt.getProperty("cells");
		mxCell newEdge = (mxCell) evt.getProperty("newEdge");

		// single cell without parent: reconnect the new edge to the old target and drop the old edge
		if (cells.length == 1 && ((mxCell)cells[0]).getParent() == null) {
			graph.connectCell(newEdge, edge.getTarget(), false);
			graph.removeCells(new Object[] {edge});
		} else {
			mxCell inserted = (mxCell)cells[0];
			mxCell nextCell = (mxCell)edge.getTarget();
			// The new edge comes into the inserted item, so its source is the item before it and
			// the split edge's old target is the item after it.
			mxCell prevCell = (mxCell)newEdge.getSource();

			if (inserted.getValue() instanceof SwitchFigure) {
				// The default case is wired before removeIncorrectOutEdges runs, so the edge to
				// the next item already has the new case id at that point.
				connectSwitchDefaultOutItem(inserted, nextCell);
			}

			WorkflowModelHelper.removeIncorrectOutEdges(graph, inserted);

			PartialRepositioningLayout layout = new PartialRepositioningLayout(graph, new AnimateReposition(graph));

			if (inserted.getValue() instanceof ConditionFigure) {
				ConditionFigure figure = (ConditionFigure)inserted.getValue();
				WorkflowItemCondition source = (WorkflowItemCondition)figure.getWorkflowItem();

				// if an outgoing item of the condition is not linked, add an end item
				if (StringUtil.isBlank(source.getAltOutName()) || StringUtil.isBlank(source.getOutName())) {
					WorkflowItemEnd end = new WorkflowItemEnd();
					// The End item is added to the model through the figure tool; its cell is then
					// looked up and passed to the layout so it gets placed too.
					figureHandler.addNextTo(source, end);

					layout.execute(inserted, prevCell, nextCell, WorkflowModelHelper.findCell(graph, end));
				} else {
					layout.execute(inserted, prevCell, nextCell);
				}
			} else {
				layout.execute(inserted, prevCell, nextCell);
			}
			// Gives the zoom tool the bounds computed by the layout, so the view can adjust to the
			// moved cells.
			zoomTool.checkGraphBounds(layout.getCalculatedBound());
		}
		graph.refresh();
	}

	/**
	 * Requires nextCell to hold a WorkflowItemFigure. Adds a default case if there is none and
	 * connects it by the next item's name. The returned id is written onto the first NORMAL out
	 * edge that targets nextCell; if there is no such edge, nothing is written.
	 */
	private void connectSwitchDefaultOutItem(mxCell inserted, mxCell nextCell) {
		SwitchFigure figure = (SwitchFigure)inserted.getValue();
		WorkflowItemSwitch switchItem = (WorkflowItemSwitch)figure.getWorkflowItem();

		WorkflowItemFigure nextFigure = (WorkflowItemFigure)nextCell.getValue();
		if (!switchItem.hasDefaultCase()) {
			switchItem.addDefaultCase();
		}
		int id = switchItem.connectDefaultOutItem(nextFigure.getWorkflowItem().getName());

		List<mxCell> outEdges = WorkflowModelHelper.getOutgoingEdges(inserted, ItemLink.NORMAL);
		for (mxCell outEdge : outEdges) {
			if (outEdge.getTarget() == nextCell) {
				ItemLink edgeObject = (ItemLink)outEdge.getValue();
				edgeObject.setId(id);
				break;
			}
		}
	}
}

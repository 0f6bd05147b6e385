/*
 * Static checks and one graph edit used while a cell is dragged in a JGraphX workflow diagram.
 * Each method reads the dragged cell, the cell state under the pointer, and the figure and
 * workflow item held as cell values. From these it decides whether a drop may add an error link,
 * attach an end, merge an end into another vertex, or split an edge. Only
 * mergeEndWithRegularElement changes the graph, and no state is kept between calls.
 */
package ch.dunes.gui.workflow.editor.schemadesigner.diagrammodel;

import ch.dunes.model.workflow.TransitionType;
import ch.dunes.model.workflow.WorkflowItem;
import ch.dunes.model.workflow.WorkflowItemCondition;
import ch.dunes.model.workflow.WorkflowItemEnd;
import ch.dunes.model.workflow.WorkflowItemForeach;
import ch.dunes.util.StringUtil;

import com.mxgraph.model.mxCell;
import com.mxgraph.model.mxICell;
import com.mxgraph.view.mxCellState;
import com.mxgraph.view.mxGraph;
import com.vmware.o11n.workflow.schemadesigner.diagrammodel.WorkflowModelHelper;
import com.vmware.o11n.workflow.schemadesigner.figures.ConditionFigure;
import com.vmware.o11n.workflow.schemadesigner.figures.EndFigure;
import com.vmware.o11n.workflow.schemadesigner.figures.Figure;
import com.vmware.o11n.workflow.schemadesigner.figures.ItemLink;
import com.vmware.o11n.workflow.schemadesigner.figures.StartFigure;
import com.vmware.o11n.workflow.schemadesigner.figures.WorkflowItemFigure;

public class ElementDragHelper {

	/**
	 * Accepts only workflow item figures other than start, end and condition figures, and only
	 * while their item catches no exception yet. For a foreach item, only the loop-initializer
	 * exception transition is checked.
	 */
	public static boolean isErrorFigureTarget(mxCellState markedState) {
		mxCell cell = (mxCell) markedState.getCell();
		if (cell.getValue() instanceof WorkflowItemFigure
				&& !(cell.getValue() instanceof StartFigure)
				&& !(cell.getValue() instanceof EndFigure)
				&& !(cell.getValue() instanceof ConditionFigure)) {

			WorkflowItemFigure figure = (WorkflowItemFigure) cell.getValue();
			WorkflowItem item = figure.getWorkflowItem();
			if (item instanceof WorkflowItemForeach) {
				return !item
						.isExceptionCatched(TransitionType.exceptionInLoopInitializer);
			} else {
				return !item.isExceptionCatched();
			}
		}
		return false;
	}

	public static boolean isEndFigureTarget(mxCellState markedState) {
		final mxCell cell = (mxCell) markedState.getCell();
		if (cell.getValue() instanceof WorkflowItemFigure
				&& !(cell.getValue() instanceof EndFigure)) {
			final WorkflowItemFigure figure = (WorkflowItemFigure) cell
					.getValue();
			final WorkflowItem item = figure.getWorkflowItem();

			// A blank out name means the item still has a free normal output that an end can take.
			if (StringUtil.isBlank(item.getOutName())) {
				return true;
			}
			// if there is a condition figure we have to check if any
			// of the out names is empty
			if (item instanceof WorkflowItemCondition
					&& StringUtil.isBlank(((WorkflowItemCondition) item)
							.getAltOutName())) {
				return true;
			}
			return false;
		} else if (cell.getValue() instanceof StartFigure
				&& cell.getEdgeCount() == 0) // only return true if start is not
												// connect to another object
		{
			return true;
		} else {
			return false;
		}
	}

	public static boolean isEndFigure(mxICell cell) {
		return cell.getValue() instanceof EndFigure;
	}

	public static boolean isEndFigure(Figure figure) {
		return figure instanceof EndFigure;
	}

	public static boolean isVertexMergePossible(mxCell draggedCell,
			mxCellState markedState) {
		// Two end cells whose end modes differ can never merge, whatever the other checks would
		// say.
		if (draggedCell.getValue() instanceof EndFigure
				&& ((mxCell) markedState.getCell()).getValue() instanceof EndFigure) {
			final EndFigure f1 = (EndFigure) draggedCell.getValue();
			final EndFigure f2 = (EndFigure) ((mxCell) markedState.getCell())
					.getValue();
			if (((WorkflowItemEnd) f1.getWorkflowItem()).getEndMode() != ((WorkflowItemEnd) f2
					.getWorkflowItem()).getEndMode()) {
				return false;
			}
		}

		// Besides that, the dragged cell must be an end, the target a vertex other than a start,
		// and no edge of the target may already point at the dragged cell.
		return draggedCell.getValue() instanceof EndFigure
				&& !isCreatingSelfLink(draggedCell, markedState)
				&& ((mxCell) markedState.getCell()).isVertex()
				&& !(((mxCell) markedState.getCell()).getValue() instanceof StartFigure);
	}

	public static boolean isSplitPossible(mxCell draggedCell,
			mxCellState markedState) {
		if (((mxCell) markedState.getCell()).isEdge()
				&& !(draggedCell.getValue() instanceof EndFigure)
				&& !(draggedCell.getValue() instanceof StartFigure)) {

			// A cell with no normal outgoing edge can always be spliced into an edge. One that has
			// a normal outgoing edge is accepted only if it has no normal incoming edge.
			if (WorkflowModelHelper.hasOutgoingEdge(draggedCell, ItemLink.NORMAL))
				return !WorkflowModelHelper.hasIncomingEdge(draggedCell, ItemLink.NORMAL);
			else
				return true;
		} else {
			return false;
		}
	}

	public static void mergeEndWithRegularElement(mxGraph graph,
			mxCell endFigure, mxCellState markedState) {
		if (!isCreatingSelfLink(endFigure, markedState)
				&& isVertexMergePossible(endFigure, markedState)) {
			final mxCell markedCell = ((mxCell) markedState.getCell());

			if (markedCell.isVertex()) {
				// Each edge of the end cell is recreated from its own source to the marked cell,
				// keeping its value and style. This must happen before the end cell is removed.
				for (int i = 0; i < endFigure.getEdgeCount(); i++) {
					final mxCell edge = (mxCell) endFigure.getEdgeAt(i);
					graph.insertEdge(graph.getDefaultParent(), "",
							edge.getValue(), edge.getSource(), markedCell,
							edge.getStyle());
				}
				endFigure.removeFromParent();
				graph.removeCells(new Object[] { endFigure });
				// Redraws the view so the new edges and the removed end cell show at once.
				graph.refresh();
			}
		}
	}

	/**
	 * @param draggedCell
	 *            source
	 * @param markedCellState
	 *            target
	 * @return true if there would be a direct self loop (overriding edges not
	 *         considered)
	 */
	public static boolean isCreatingSelfLink(mxCell draggedCell,
			mxCellState markedCellState) {
		final mxCell markedCell = (mxCell) markedCellState.getCell();
		// Only edges whose target is the dragged cell count. For example, if the marked cell A has
		// an edge into B and B is dropped on A, the result would link B and A both ways.
		for (int i = 0; i < markedCell.getEdgeCount(); i++) {
			final mxCell edge = (mxCell) markedCell.getEdgeAt(i);
			if (edge.getTarget() == draggedCell) // we would create a loop
			{
				return true;
			}
		}
		return false;
	}

	public static boolean isThrowErrorFigure(mxCell cell) {
		if (!(cell.getValue() instanceof Figure)) {
			return false;
		}
		return isThrowErrorFigure((Figure) cell.getValue());
	}

	public static boolean isThrowErrorFigure(Figure figure) {
		if (isEndFigure(figure)) {
			final EndFigure end = (EndFigure) figure;
			final WorkflowItemEnd endItem = (WorkflowItemEnd) end
					.getWorkflowItem();
			// Only an end mode equal to 1 returns true. Other modes and figures that are not ends
			// return false.
			if (endItem.getEndMode() == 1) {
				return true;
			}
		}
		return false;
	}

	/**
	 * @param cells
	 * @return true if any cell is an EndFigure
	 */
	public static boolean containsEndElement(Object[] cells) {
		// Each element is cast to mxCell, so the array must hold only cells. An empty array
		// returns false.
		for (Object obj : cells) {
			final mxCell cell = (mxCell) obj;
			if (cell.getValue() instanceof EndFigure) {
				return true;
			}
		}
		return false;
	}

}

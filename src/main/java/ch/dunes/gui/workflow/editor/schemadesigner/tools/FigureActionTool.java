/*
 * Connects editor actions to a JGraphX mxGraph: it adds, removes, links and selects the cells that
 * wrap workflow figures, and keeps the Workflow data in step when items are chained. Lookups go
 * through WorkflowModelHelper.findCell, and several calls return without effect when the figure or
 * item has no cell. Chaining a new item after an existing one creates a styled cell and connects
 * it with an edge whose kind depends on the source. It then hands the cell to the reposition
 * strategy and selects it. When the new item is an error handler, a shared error attribute is
 * found or created and bound on both sides, and an end item is chained after the handler. The
 * nested ViewContextDelegate lets the hosting view repaint, refresh and take focus.
 */
package ch.dunes.gui.workflow.editor.schemadesigner.tools;

import ch.dunes.gui.workflow.editor.IFigureActionTool;
import ch.dunes.gui.workflow.editor.WorkflowVariablesHelper;
import ch.dunes.gui.workflow.editor.schemadesigner.diagrammodel.ElementDragHelper;
import ch.dunes.gui.workflow.editor.schemadesigner.layout.AdjacentRowLocationStrategy;
import ch.dunes.gui.workflow.editor.schemadesigner.layout.EastSouthLocationStrategy;
import ch.dunes.gui.workflow.editor.schemadesigner.layout.RepositionStrategy;
import ch.dunes.model.Attribute;
import ch.dunes.model.client.VSOFactoryClient;
import ch.dunes.model.workflow.BindingElement;
import ch.dunes.model.workflow.Workflow;
import ch.dunes.model.workflow.WorkflowItem;
import ch.dunes.model.workflow.WorkflowItemCondition;
import ch.dunes.model.workflow.WorkflowItemEnd;
import ch.dunes.model.workflow.WorkflowItemSwitch;
import ch.dunes.util.StringUtil;

import com.mxgraph.model.mxCell;
import com.mxgraph.view.mxGraph;
import com.vmware.o11n.workflow.schemadesigner.diagrammodel.WorkflowItemCell;
import com.vmware.o11n.workflow.schemadesigner.diagrammodel.WorkflowModelBuilder;
import com.vmware.o11n.workflow.schemadesigner.diagrammodel.WorkflowModelHelper;
import com.vmware.o11n.workflow.schemadesigner.figures.ConditionFigure;
import com.vmware.o11n.workflow.schemadesigner.figures.DefaultErrorHandlerFigure;
import com.vmware.o11n.workflow.schemadesigner.figures.EndFigure;
import com.vmware.o11n.workflow.schemadesigner.figures.Figure;
import com.vmware.o11n.workflow.schemadesigner.figures.ItemLink;
import com.vmware.o11n.workflow.schemadesigner.figures.StartFigure;
import com.vmware.o11n.workflow.schemadesigner.figures.SwitchFigure;
import com.vmware.o11n.workflow.schemadesigner.figures.TaskFigure;
import com.vmware.o11n.workflow.schemadesigner.figures.WorkflowItemFigure;
import com.vmware.o11n.workflow.schemadesigner.style.StyleType;

import java.awt.geom.Point2D;

/**
 * Implementation of the IFigureActionTool interface for the view. See the interface for details.
 */
public class FigureActionTool implements IFigureActionTool
{
	/**
	 * Step in graph coordinates between an error handler and the end item chained after it,
	 * applied along the main axis of the handler's own placement (see computeNextTargetPoint).
	 */
	public static final int NEXT_ITEM_DEFAULT_OFFSET = 140;

	private final WorkflowModelBuilder modelHelper;
	private final mxGraph model;
	private final Workflow workflow;
	private final ViewContextDelegate viewContextDelegate;
	/**
	 * Collects newly placed cells with their start and target points; execute() is called after
	 * each chaining step to apply them.
	 */
	private final RepositionStrategy reposition;

	public FigureActionTool(mxGraph model, WorkflowModelBuilder modelHelper,
							Workflow workflow, ViewContextDelegate viewContextDelegate,
							RepositionStrategy reposition)
	{
		this.model = model;
		this.modelHelper = modelHelper;
		this.workflow = workflow;
		this.viewContextDelegate = viewContextDelegate;
		this.reposition = reposition;
	}

	/**
	 * Item figures become vertices through the model builder. Links become edges between the cells
	 * that already hold their source and sink, so both endpoints must be added first. Any other
	 * figure is ignored.
	 */
	public void addFigure(Figure figure) {
		if (figure instanceof WorkflowItemFigure) {
			modelHelper.addVertex(((WorkflowItemFigure) figure).getWorkflowItem(), figure);
		} else if (figure instanceof ItemLink) {
			final Figure source = ((ItemLink) figure).getSource();
			final Figure target = ((ItemLink) figure).getSink();

			model.insertEdge(model.getDefaultParent(), "", figure,
							 WorkflowModelHelper.findCell(model, source), WorkflowModelHelper.findCell(model, target),
							 modelHelper.getStyleResolver().getEdgeStyle((ItemLink) figure));
		}
	}

	public void deselectAll() {
		model.getSelectionModel().clear();
	}

	/**
	 * Returns the figures stored on the edges that touch the figure's cell, not the neighbouring
	 * vertices. The array is empty for an unconnected cell and null when the figure has no cell.
	 */
	public Figure[] getConnected(Figure figure) {
		Figure[] figures = null;
		mxCell cell = WorkflowModelHelper.findCell(model, figure);
		if (cell != null) {
			Object[] edges = model.getConnections(cell);
			figures = new Figure[edges.length];
			int i = 0;
			for (Object edgeObj : edges) {
				mxCell edge = (mxCell) edgeObj;
				figures[i] = (Figure) edge.getValue();
				++i;
			}
		}
		return figures;
	}

	public Workflow getDataObject() {
		return workflow;
	}

	/**
	 * The figure of the selected cell, or null when nothing is selected.
	 */
	public Figure getSelectedFigure() {
		mxCell cell = (mxCell) model.getSelectionCell();
		return cell != null ? (Figure) cell.getValue() : null;
	}

	public void removeFigure(Figure figure) {
		mxCell cell = WorkflowModelHelper.findCell(model, figure);
		if (cell != null) {
			model.removeCells(new Object[]{cell});
		}
	}

	public void removeFigure(WorkflowItem sourceItem) {
		final mxCell cell = WorkflowModelHelper.findCell(model, sourceItem);
		if (cell != null) {
			model.removeCells(new Object[]{cell});
		}
	}

	/**
	 * Removes only the first edge of the source cell whose target cell wraps the given item,
	 * compared by reference; any further matching edges stay.
	 */
	public void removeEdge(WorkflowItem source, WorkflowItem target) {
		final mxCell sourceCell = WorkflowModelHelper.findCell(model, source);
		if (sourceCell == null) {
			return;
		}

		for (int i = 0; i < sourceCell.getEdgeCount(); ++i) {
			mxCell edge = (mxCell) sourceCell.getEdgeAt(i);
            if ((edge.getTarget().getValue() instanceof WorkflowItemFigure)
				&& (((WorkflowItemFigure) edge.getTarget().getValue()).getWorkflowItem() == target)) {
				model.removeCells(new Object[]{edge});
				break;
			}
		}
	}

	/**
	 * Matches on the ItemLink id, as set by addOutEdgeWithId, and removes only the first edge with
	 * that id.
	 */
	public void removeOutEdgeById(WorkflowItemSwitch source, int id) {
		final mxCell sourceCell = WorkflowModelHelper.findCell(model, source);
		if (sourceCell == null) {
			return;
		}

		for (int i = 0; i < sourceCell.getEdgeCount(); ++i) {
			mxCell edge = (mxCell) sourceCell.getEdgeAt(i);
			if (edge.getValue() instanceof ItemLink) {
				if (((ItemLink) edge.getValue()).getId() == id) {
					model.removeCells(new Object[]{edge});
					break;
				}
			}
		}
	}

	public void addOutEdgeWithId(WorkflowItemSwitch source, WorkflowItem target, int id)
	{
		final mxCell sourceCell = WorkflowModelHelper.findCell(model, source);
		if (sourceCell == null) {
			return;
		}

		final mxCell targetCell = WorkflowModelHelper.findCell(model, target);
		final ItemLink linkFigure = new ItemLink((Figure) sourceCell.getValue(), (Figure) targetCell.getValue(), ItemLink.NORMAL, 0);
		// The id is set before insertion so that removeOutEdgeById can find this edge later.
		linkFigure.setId(id);
		model.insertEdge(model.getDefaultParent(), "", linkFigure, sourceCell, targetCell,
					 modelHelper.getStyleResolver().getDefaultEdgeStyle());
	}

	public void addEdge(WorkflowItem source, WorkflowItem target) {
		final mxCell sourceCell = WorkflowModelHelper.findCell(model, source);
		final mxCell targetCell = WorkflowModelHelper.findCell(model, target);
		final ItemLink linkFigure = new ItemLink((Figure) sourceCell.getValue(), (Figure) targetCell.getValue(), ItemLink.NORMAL, 0);

		model.insertEdge(model.getDefaultParent(), "", linkFigure, sourceCell, targetCell,
					 modelHelper.getStyleResolver().getDefaultEdgeStyle());
	}

	public void repaintView()
	{
		viewContextDelegate.repaintWorkflowSchema();
	}

	public void requestFocusInView() {
		viewContextDelegate.requestFocusInSchema();
	}

	/**
	 * Looks only at direct children of the default parent, matching the figure by identity. It
	 * adds to the current selection without clearing it.
	 */
	public void selectFigure(WorkflowItemFigure figure) {
		for (int i = 0; i < model.getModel().getChildCount(model.getDefaultParent()); ++i) {
			mxCell cell = ((mxCell) model.getModel().getChildAt(model.getDefaultParent(), i));
			if (figure == cell.getValue()) {
				model.addSelectionCell(cell);
				break;
			}
		}
	}

	public int selectedCount() {
		return model.getSelectionCount();
	}

	public void splitEdge(ItemLink link, WorkflowItemFigure newOne)
	{
		final mxCell edge = WorkflowModelHelper.findCell(model, link);
		if (edge == null) {
			return;
		}

		VSOFactoryClient factory = (VSOFactoryClient) workflow.getFactory();
		String style = modelHelper.getStyleResolver().getVertexStyle(factory, newOne, StyleType.DEFAULT);
		final WorkflowItemCell newCell = new WorkflowItemCell(newOne, style);

		// Places the new cell at the midpoint of the two endpoints' geometry x and y, which are
		// their origins rather than their centres, truncated to int; e.g. source x 100 and target
		// x 301 give 200.
		int dx = (int) ((edge.getSource().getGeometry().getX() + edge.getTarget().getGeometry().getX()) / 2);
		int dy = (int) ((edge.getSource().getGeometry().getY() + edge.getTarget().getGeometry().getY()) / 2);

		model.splitEdge(edge, new Object[] { newCell }, dx, dy);

		// The selection is replaced so that only the inserted cell stays selected.
		model.clearSelection();
		model.setSelectionCell(newCell);
	}

	public void addNextTo(Figure sourceItem, WorkflowItemFigure newOne)
	{
		final mxCell nextToCell = WorkflowModelHelper.findCell(model, sourceItem);
		if (nextToCell == null) {
			return;
		}

		addNextTo(nextToCell, newOne, null, null, false);
	}

	/**
	 * True when the workflow names a default error handler item.
	 */
	public boolean hasGlobalErrorHandler() {
		return workflow.getDefaultErrorHandlerItemName() != null;
	}

	public void addThrowErrorNextTo(Figure sourceItem)
	{
		final WorkflowItemEnd endItem = new WorkflowItemEnd();
		// End mode 1 is the mode that computeEdgeType turns into an error link when the end item
		// follows a non-item figure.
		endItem.setEndMode(1);
		final EndFigure throwError = new EndFigure(endItem);

		addNextTo(sourceItem, throwError);
	}

	public void addNextTo(WorkflowItem sourceItem, WorkflowItem newOne) {
		addNextTo(sourceItem, newOne, false);
	}

	/**
	 * With preventAutoselection true, the selection is left as it was after the item is added.
	 */
	public void addNextTo(WorkflowItem sourceItem, WorkflowItem newOne, boolean preventAutoselection) {
		final mxCell cell = WorkflowModelHelper.findCell(model, sourceItem);
		if (cell == null) {
			return;
		}
		addNextTo(cell, modelHelper.figureFromItem(newOne), null, null, preventAutoselection);
	}

	private void addNextTo(mxCell nextToCell, WorkflowItemFigure newOne, Point2D.Double targetPoint, Point2D.Double startPoint,
					  	   boolean preventAutoselection) {
		VSOFactoryClient factory = (VSOFactoryClient) workflow.getFactory();
		String style = modelHelper.getStyleResolver().getVertexStyle(factory, newOne, StyleType.DEFAULT);
        final WorkflowItemCell newCell = new WorkflowItemCell(newOne, style);

		// If the graph did not attach the cell (its parent stays null), nothing else happens: no
		// edge, no placement and no selection.
		model.addCell(newCell);
		if (newCell.getParent() == null)
			return;

		// Order matters: the target point must exist before computeStartPoint, which snaps it to
		// the grid in place. When both points are passed in, as in the recursive call below, no
		// snapping happens.
		if (targetPoint == null)
			targetPoint = computeTargetPoint(nextToCell);
		if (startPoint == null)
			startPoint = computeStartPoint(nextToCell, targetPoint);

		modelHelper.addEdge(workflow, nextToCell, newCell, computeEdgeType(nextToCell, newOne));

		reposition.addElementToRepositionFrom(newCell, startPoint, targetPoint.x, targetPoint.y);

		// Error handlers need a shared string attribute. The source's exception binding is reused
		// if it is set; otherwise one is found or created and bound onto the source figure.
		if (WorkflowModelHelper.isErrorHandler(newCell) || WorkflowModelHelper.isGlobalErrorHandler(newCell, workflow)) {
			String errorAttributeName = getExceptionBinding((Figure) nextToCell.getValue());

			if (errorAttributeName == null) {
				errorAttributeName = createOrFindErrorAttribute();
				setExceptionBinding((Figure) nextToCell.getValue());
			}

			addErrorCodeBinding(errorAttributeName, (Figure) newCell.getValue());	

			// A non-terminal handler gets an end item chained after it, one offset step further
			// on, reusing the same start point and autoselection flag. The nested call runs its
			// own reposition and selection, and the selection step below then moves the selection
			// back to the handler.
			if (!WorkflowModelHelper.isTerminalFigure(newCell)) {
                addNextTo(newCell, new EndFigure(new WorkflowItemEnd()),
						  computeNextTargetPoint(targetPoint, startPoint), startPoint, preventAutoselection);
            }
		}
		// Applies the placement queued above; for a handler, this runs after the nested call has
		// already executed its own.
		reposition.execute();

		if (!preventAutoselection) {
			model.clearSelection();
			model.setSelectionCell(newCell);
		}
	}

	/**
	 * Returns the source's exception binding name. Item figures take it from their item and the
	 * default error handler figure takes it from the workflow's default handler binding; any other
	 * figure gives null.
	 */
	private String getExceptionBinding(Figure figure) {
		if (figure instanceof WorkflowItemFigure) {
			return ((WorkflowItemFigure) figure).getWorkflowItem().getExceptionBindingName();
		} else if ((Object) figure instanceof DefaultErrorHandlerFigure) {
			return ((DefaultErrorHandlerFigure) (Object) figure).getWorkflow().getDefaultErrorHandlerExceptionBindingName();
		} else {
			return null;
		}
	}

	/**
	 * Tasks receive an input binding from the error attribute to a parameter of the same name,
	 * typed string. Throw-error end figures reuse the name as their exception binding. Dependent
	 * views are refreshed in every case, even when neither branch applies.
	 */
	private void addErrorCodeBinding(String errorAttributeName, Figure addedFigure) {
		if (addedFigure instanceof TaskFigure) {
			((WorkflowItemFigure) addedFigure).getWorkflowItem()
											  .addInBinding(new BindingElement(errorAttributeName, errorAttributeName, "string"));
		} else if (ElementDragHelper.isThrowErrorFigure(addedFigure)){
			((EndFigure) addedFigure).getWorkflowItem().setExceptionBindingName(errorAttributeName);
		}
		viewContextDelegate.refreshDependentViews();
	}

	private void setExceptionBinding(Figure figure) {
		setExceptionBinding(createOrFindErrorAttribute(), figure);
	}

	private void setExceptionBinding(String errorAttributeName, Figure figure) {
		if (figure instanceof WorkflowItemFigure) {
			((WorkflowItemFigure) figure).getWorkflowItem().setExceptionBindingName(errorAttributeName);
		} else if ((Object) figure instanceof DefaultErrorHandlerFigure) {
			((DefaultErrorHandlerFigure) (Object) figure).getWorkflow().setDefaultErrorHandlerExceptionBindingName(errorAttributeName);
		}
	}

	/**
	 * Reuses the first non-blank exception binding name found on any workflow item, in iteration
	 * order; only when there is none is an attribute initialised.
	 */
	private String createOrFindErrorAttribute() {
		String errorAttributeName = null;

		for (WorkflowItem item : workflow.getWorkflowItems()) {
			if (!StringUtil.isBlank(item.getExceptionBindingName())) {
				errorAttributeName = item.getExceptionBindingName();
				break;
			}
		}

		if (errorAttributeName == null)
			errorAttributeName = initializeErrorAttribute();

		return errorAttributeName;
	}

	/**
	 * Tries the name errorCode first, and adds an errorCode string attribute when
	 * checkDuplicateParameterName accepts that name. Otherwise an existing errorCode attribute of
	 * type string is reused. If there is no such attribute, a numbered name is added instead.
	 */
	private String initializeErrorAttribute() {
		String errorAttributeName = "errorCode";

		if (!workflow.checkDuplicateParameterName(null, errorAttributeName)) {
			boolean hasErrorAttribute = false;

			for (Attribute attr : workflow.getAttributes()) {
				if (errorAttributeName.equals(attr.getName()) && "string".equals(attr.getType())) {
					hasErrorAttribute = true;
					break;
				}
			}

			if (!hasErrorAttribute) {
				int i = 0;
				// Counts up until the checker accepts a name; e.g. if errorCode_0 and errorCode_1
				// are rejected, errorCode_2 is added.
				while (!workflow.checkDuplicateParameterName(null, errorAttributeName + "_" + i))
					++i;

				errorAttributeName = errorAttributeName + "_" + i;
				WorkflowVariablesHelper.addAttributeToWorkflow(workflow, new Attribute(errorAttributeName, "string"));
			}
		} else {
			WorkflowVariablesHelper.addAttributeToWorkflow(workflow, new Attribute(errorAttributeName, "string"));
		}

		return errorAttributeName;
	}

	private Point2D.Double computeNextTargetPoint(Point2D.Double targetPoint, Point2D.Double startPoint) {
		double targetOffsetX = 0;
		double targetOffsetY = 0;

		// Steps along the axis with the larger distance from start to target; e.g. start (100,100)
		// and target (240,120) give (380,120). A tie steps vertically.
		if (Math.abs(targetPoint.x - startPoint.x) > Math.abs(targetPoint.y - startPoint.y)) {
			targetOffsetX = NEXT_ITEM_DEFAULT_OFFSET;
			targetOffsetY = 0;
		} else {
			targetOffsetX = 0;
			targetOffsetY = NEXT_ITEM_DEFAULT_OFFSET;
		}

		final Point2D.Double newTargetPoint = new Point2D.Double(targetPoint.x + targetOffsetX, targetPoint.y + targetOffsetY);
		return newTargetPoint;
	}

	// Snaps the given target point to the grid and returns the center of the source cell.
	private Point2D.Double computeStartPoint(mxCell nextToCell, Point2D.Double selectedPoint)
	{
		final Point2D.Double center = new Point2D.Double(nextToCell.getGeometry().getCenterX(), nextToCell.getGeometry().getCenterY());
		selectedPoint.x = model.snap(selectedPoint.x);
		selectedPoint.y = model.snap(selectedPoint.y);
		return center;
	}

	private Point2D.Double computeTargetPoint(mxCell nextToCell)
	{
		// Switch sources are placed with the adjacent-row strategy, and every other source with
		// the east-south strategy.
		if (nextToCell.getValue() instanceof SwitchFigure)
			return new AdjacentRowLocationStrategy().execute(nextToCell);
		else
			return new EastSouthLocationStrategy().execute(nextToCell);
	}

	/**
	 * Start and switch sources always get a normal link. A condition's link is TRUE while it has
	 * neither an out item nor an out name, and FALSE after that. Other items get NORMAL while
	 * their out name is blank and ERROR once it is set. Only for sources that are not item figures
	 * does a new end item with mode 1 make the link ERROR.
	 */
	private int computeEdgeType(mxCell nextToCell, WorkflowItemFigure newOne) {
		int type = ItemLink.NORMAL;
		final Object figure = nextToCell.getValue();
		if (figure instanceof StartFigure) {
			type = ItemLink.NORMAL;
		} else if (figure instanceof SwitchFigure) {
			type = ItemLink.NORMAL;
		} else if (figure instanceof WorkflowItemFigure) {
			if (figure instanceof ConditionFigure) {
				final ConditionFigure condition = (ConditionFigure) nextToCell.getValue();
				final WorkflowItemCondition conditionItem = (WorkflowItemCondition) condition.getWorkflowItem();
				if (conditionItem.getOutItem() == null && (StringUtil.isBlank(conditionItem.getOutName()))) {
					type = ItemLink.TRUE;
				} else {
					type = ItemLink.FALSE;
				}
			} else {
				final WorkflowItem item = ((WorkflowItemFigure) nextToCell.getValue()).getWorkflowItem();
				if (StringUtil.isBlank(item.getOutName()))
					type = ItemLink.NORMAL;
				else
					type = ItemLink.ERROR;
			}
		} else if (newOne instanceof EndFigure) {
			WorkflowItemEnd end = (WorkflowItemEnd) newOne.getWorkflowItem();
			if (end.getEndMode() == 1)
				type = ItemLink.ERROR;
		}

		return type;
	}

	/**
	 * Callbacks that the hosting view supplies; refreshDependentViews is called after error
	 * bindings change.
	 */
	public interface ViewContextDelegate {
		void repaintWorkflowSchema();

		void refreshDependentViews();

		void requestFocusInSchema();
	}
}

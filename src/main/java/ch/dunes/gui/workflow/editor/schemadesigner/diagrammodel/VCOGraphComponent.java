/*
 * Adapts a JGraphX graph component to a workflow schema designer, so that dragging, dropping,
 * pasting and edge splitting follow workflow rules. A read-only component turns off connecting,
 * dragging, moving and double-click editing. While a drag runs, the custom cell marker picks which
 * cell is highlighted as the drop target. The transfer handler's canImport then chooses COPY or
 * MOVE from that marked state and the dragged cells. Its importCells either splits an edge,
 * imports the cells, or asks the FigureActionTool to add a figure next to the marked one. The
 * drag-source listener sets dragInProgress and reads the disconnected-node preference when a drag
 * enters, and an import made with no drag in progress counts as copy and paste.
 */
package ch.dunes.gui.workflow.editor.schemadesigner.diagrammodel;

import ch.dunes.gui.application.Application;
import ch.dunes.gui.graphics.VCONimbusBorders;
import ch.dunes.gui.graphics.VCONimbusStyle;
import ch.dunes.gui.tooltip.HyperTextToolTip;
import ch.dunes.gui.workflow.editor.schemadesigner.WorkflowItemCellEditor;
import ch.dunes.gui.workflow.editor.schemadesigner.handlers.CellOverlayHandler;
import ch.dunes.gui.workflow.editor.schemadesigner.tools.ConnectionTool;
import ch.dunes.gui.workflow.editor.schemadesigner.tools.FigureActionTool;
import ch.dunes.model.workflow.WorkflowItemEnd;

import com.mxgraph.model.mxCell;
import com.mxgraph.swing.handler.mxCellHandler;
import com.mxgraph.swing.handler.mxCellMarker;
import com.mxgraph.swing.handler.mxConnectionHandler;
import com.mxgraph.swing.handler.mxEdgeHandler;
import com.mxgraph.swing.handler.mxGraphHandler;
import com.mxgraph.swing.handler.mxGraphTransferHandler;
import com.mxgraph.swing.handler.mxVertexHandler;
import com.mxgraph.swing.mxGraphComponent;
import com.mxgraph.swing.util.mxGraphTransferable;
import com.mxgraph.view.mxCellState;
import com.mxgraph.view.mxGraph;
import com.vmware.o11n.workflow.schemadesigner.diagrammodel.WorkflowGraph;
import com.vmware.o11n.workflow.schemadesigner.diagrammodel.WorkflowModelHelper;
import com.vmware.o11n.workflow.schemadesigner.figures.DefaultErrorHandlerFigure;
import com.vmware.o11n.workflow.schemadesigner.figures.EndFigure;
import com.vmware.o11n.workflow.schemadesigner.figures.Figure;
import com.vmware.o11n.workflow.schemadesigner.figures.StartFigure;
import com.vmware.o11n.workflow.schemadesigner.figures.WorkflowItemFigure;
import com.vmware.o11n.workflow.schemadesigner.figures.WorkflowNoteFigure;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceAdapter;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.JToolTip;
import javax.swing.TransferHandler;

/**
 * The GraphComponent for the schema designer.
 */
public class VCOGraphComponent extends mxGraphComponent {

	private static final long serialVersionUID = 1L;

    /**
     * Pixel tolerance passed to setTolerance in the constructor, used by the component when
     * testing whether the mouse hits a cell.
     */
    public static final int HIT_TOLERANCE = 18;

	/**
	 * Assigned only when the graph handler builds its marker; both canImport and importCells of
	 * the transfer handler read its marked state, so it must exist before any transfer reaches
	 * them.
	 */
	private mxCellMarker graphHandlerMarker;

	/**
	 * Dereferenced without a null check on several import paths, so setFigureActionHandler must be
	 * called before items or a default error handler can be dropped or pasted.
	 */
	private FigureActionTool figureActionHandler;

	/**
	 * True from dragEnter to dragDropEnd of the listener from getDragSourceListener; an import
	 * seen while it is false is handled as a paste.
	 */
	private boolean dragInProgress = false;

	private CellOverlayHandler cellOverlayHandler;
	
	/**
	 * When true and something is selected, zoomTo scrolls to the first selected cell instead of
	 * using the default centering.
	 */
	private boolean keepSelectionCenterVisibleOnZoom = true;

	/**
	 * Refreshed from the application preference on every dragEnter and kept until the next one;
	 * while false, a workflow item dropped away from an end or error target is not imported.
	 */
	private boolean isDisconnectedNodeAllowed = false;

	/**
	 * readOnly turns off connecting, dragging, moving and the double-click handler, while
	 * selectionEnabled separately controls the graph handler's marker and selection.
	 */
	public VCOGraphComponent(WorkflowGraph graph, boolean readOnly, boolean selectionEnabled) {
		super(graph);

		setConnectable(!readOnly);
		setDragEnabled(!readOnly);

		setCellEditor(new WorkflowItemCellEditor(this));

		setEnterStopsCellEditing(true);

		setTolerance(HIT_TOLERANCE);

		// Vertical wheel and arrow scrolling moves 16 pixels per unit.
		this.getVerticalScrollBar().setUnitIncrement(16);

        this.getGraphHandler().setMarkerEnabled(selectionEnabled);
        this.getGraphHandler().setMoveEnabled(!readOnly);
        this.getGraphHandler().setSelectEnabled(selectionEnabled);

        if (!readOnly) {
			// Calls the superclass method directly because this class overrides
			// installDoubleClickHandler with an empty body, so only editable components get the
			// handler.
			super.installDoubleClickHandler();
		}
	}

	/**
	 * Must be set before imports that add figures next to others, check for a global error handler
	 * or add a throw-error figure.
	 */
	public void setFigureActionHandler(FigureActionTool figureActionHandler) {
		this.figureActionHandler = figureActionHandler;
	}

	/**
	 * @return the keepSelectionCenterVisibleOnZoom
	 */
	public boolean isKeepSelectionCenterVisibleOnZoom() {
		return keepSelectionCenterVisibleOnZoom;
	}

	/**
	 * @param keepSelectionCenterVisibleOnZoom the keepSelectionCenterVisibleOnZoom to set
	 */
	public void setKeepSelectionCenterVisibleOnZoom(boolean keepSelectionCenterVisibleOnZoom) {
		this.keepSelectionCenterVisibleOnZoom = keepSelectionCenterVisibleOnZoom;
	}

	///////////////////////////////////////////////////////////////////////////
	// GRAPH HANDLER ////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////////////////////

	@Override
	protected mxGraphHandler createGraphHandler() {
		return new mxGraphHandler(this) {

			@Override
			public void drop(DropTargetDropEvent e) {
				// For a local drag, splitting is switched on only for this one drop and only when
				// exactly one cell is dragged over a marked state that isSplitPossible accepts;
				// the graph's previous split flag is restored afterwards. Dragging two vertices
				// onto an edge, for example, drops with splitting off.
				mxGraphTransferHandler th = getGraphTransferHandler(e);
				if ( th.isLocalDrag() && graphComponent.getGraph() != null ) {
					boolean oldValue = graphComponent.getGraph().isSplitEnabled();
					mxCellState markedState = marker.getMarkedState();

					boolean isSplitEnabled = false;
					if ( cells != null && cells.length == 1 && markedState != null ) {
						isSplitEnabled = ElementDragHelper.isSplitPossible((mxCell)cells[0], markedState);
					}

					graphComponent.getGraph().setSplitEnabled(isSplitEnabled);
					super.drop(e);
					graphComponent.getGraph().setSplitEnabled(oldValue);
				} else {
					super.drop(e);
				}
			}

			// Default mouse-move handling runs first; the overlay handler then gets the same
			// event, if one was set.
			public void mouseMoved(MouseEvent e) {
				super.mouseMoved(e);

				if (cellOverlayHandler != null) {
					cellOverlayHandler.processMouseEvent(e);
				}
			}

			public void mouseReleased(MouseEvent e) {
				// The dragged end figure and the marked state are read before super.mouseReleased,
				// so the values used come from the drag itself; a consumed event leaves endFigure
				// null and nothing is merged.
				mxCell endFigure = null;
				mxCellState markedState = marker.getMarkedState();
				if ( cells != null && isEndFigureDrag() ) {
					if ( e.isConsumed() == false ) {
						endFigure = (mxCell) cells[0];
					}
				}
				super.mouseReleased(e);

				if (isEnabled()) {
					// The merge runs only when the handler is enabled, an end figure was dragged
					// alone and a target state was marked.
					if ( endFigure != null && markedState != null ) {
						ElementDragHelper.mergeEndWithRegularElement(graph, endFigure, markedState);
					}
				}
			}

			// True only for a single dragged cell that ElementDragHelper.isEndFigure accepts.
			private boolean isEndFigureDrag() {
				return dragCells != null &&
				dragCells.length == 1 &&
				ElementDragHelper.isEndFigure((mxCell)dragCells[0]);
			}

			@Override
			protected mxCellMarker createMarker() {
				// Kept in a field so the transfer handler can read the marked state; the marker
				// stays inactive whenever the graph disallows drops.
				graphHandlerMarker = new mxCellMarker(graphComponent, Color.BLUE) {
						private static final long serialVersionUID = -1L;
						public boolean isEnabled() {
							return graphComponent.getGraph().isDropEnabled();
						}

						// For a local drag the candidates are the selection cells, for an import
						// the dragged cells; getDropTarget validates the target, and a target that
						// is already the parent of the first cell is discarded unless this is a
						// clone event with cloning enabled, so moving a cell inside its own parent
						// marks nothing.
						public Object getCell(MouseEvent e) {
							TransferHandler th = graphComponent.getTransferHandler();
							boolean isLocal = th instanceof mxGraphTransferHandler &&
								((mxGraphTransferHandler) th).isLocalDrag();
							mxGraph graph = graphComponent.getGraph();
							Object cell = super.getCell(e);
							Object[] cells = (isLocal) ? graph.getSelectionCells()
								: dragCells;

							// Checks if drop target is valid
							cell = graph.getDropTarget(cells, e.getPoint(), cell);

							// Checks if cells are removed from parent
							boolean clone = graphComponent.isCloneEvent(e) && cloneEnabled;

							if (isLocal && (cell != null) && cells.length > 0 && !clone &&
								graph.getModel().getParent(cells[0]) == cell) {
								cell = null;
							}

							return cell;
						}

						@Override
						public void mark() {
							TransferHandler th = graphComponent.getTransferHandler();
							boolean isLocal = th instanceof mxGraphTransferHandler &&
								((mxGraphTransferHandler) th).isLocalDrag();

							if ( isLocal ) {
								localDrag();
							} else {
								importDrag();
							}
							repaint();
						}

						private void importDrag() {
							// Highlights only an edge that canSplitEdge allows for the dragged
							// cells, an error figure target or an end figure target; nothing is
							// highlighted when no state is marked.
							if ( markedState == null ) {
							} else if( isOverEdge() && canSplitEdge(dragCells) ) {
								super.mark();
							} else if ( ElementDragHelper.isErrorFigureTarget(markedState) ) {
								super.mark();
							} else if (ElementDragHelper.isEndFigureTarget(markedState)) {
								super.mark();
							}
						}

						private boolean isOverEdge() {
							// Casts the marked cell to mxCell and assumes markedState is not null,
							// which importDrag checks first.
							return ((mxCell)markedState.getCell()).isEdge();
						}

						private void localDrag() {
							// Only the first moved cell is examined; the target is highlighted
							// when it can be merged with that vertex or split by it.
							if ( markedState == null || cells == null || cells.length == 0 ) {
								return;
							}

							if ( ElementDragHelper.isVertexMergePossible((mxCell)cells[0], markedState) ||
									ElementDragHelper.isSplitPossible((mxCell)cells[0], markedState) ) {
								super.mark();
							}
						}
					};

				return graphHandlerMarker;
			}

			@Override
			public void setPreviewBounds(Rectangle bounds) {
				super.setPreviewBounds(bounds);
			}

		};
	}

	public DragSourceListener getDragSourceListener() {
		return new DragSourceAdapter() {
			@Override
			public void dragEnter(DragSourceDragEvent dsde) {
				dragInProgress = true;
				isDisconnectedNodeAllowed = Application.getDefaultApplication().getBooleanPreference("ALLOW_DISCONNECTED_NODES");
			}

			@Override
			public void dragDropEnd(DragSourceDropEvent dsde) {
				dragInProgress = false;
			}
		};
	}

	///////////////////////////////////////////////////////////////////////////
	// TRANSFER HANDLER ///////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////////////////////

	@Override
	protected TransferHandler createTransferHandler() {
		return new mxGraphTransferHandler() {

			private static final long serialVersionUID = 1L;

			@Override
			protected Object[] importCells(mxGraphComponent graphComponent,
					mxGraphTransferable gt, double dx, double dy) {

				// Branches are tried in order: edge split, paste, single note, single workflow
				// item, single default error handler when none exists; anything else imports
				// nothing but is still selected.
				Object target = getDropTarget(graphComponent, gt);
				mxGraph graph = graphComponent.getGraph();

				Object[] cells = gt.getCells();
				cells = graphComponent.getImportableCells(cells);

				mxCellState markedState = graphHandlerMarker.getMarkedState();

				if ( isLocalDrag() == false &&
						markedState != null &&
						graph.isSplitEnabled() &&
						((mxCell)markedState.getCell()).isEdge() &&
						canSplitEdge(cells) ) {
					// Reached only for an external drop while splitting is on, the marked cell is
					// an edge and canSplitEdge accepts the cells.
					graph.splitEdge(markedState.getCell(), cells, dx, dy);
				} else if ( isCopyAndPaste() ) {
					// Any import without a drag in progress takes this branch, so pasted cells go
					// only through this class's importCells filter.
					cells = graphComponent.importCells(cells, dx, dy, target, location);
				} else if (cells.length == 1 && ((mxCell)cells[0]).getValue() instanceof WorkflowNoteFigure) {
					cells = graphComponent.importCells(cells, dx, dy, target, location);
				} else if (cells.length == 1 && ((mxCell)cells[0]).getValue() instanceof WorkflowItemFigure) {
					WorkflowItemFigure figure = (WorkflowItemFigure) ((mxCell)cells[0]).getValue();
					// Dropping onto an end or error target does not import the dragged cell: an
					// end figure produces a fresh end item with the same end mode, any other
					// figure is cloned, and the figure action handler places the result next to
					// the target.
					if (markedState != null && (ElementDragHelper.isEndFigureTarget(markedState) ||
							ElementDragHelper.isErrorFigureTarget(markedState))) {
						if ( figure instanceof EndFigure ) {
							WorkflowItemEnd endItem = (WorkflowItemEnd) figure.getWorkflowItem();
							addEndItem(markedState, endItem.getEndMode());
						} else {
							mxCell nextToCell = (mxCell)markedState.getCell();
							Figure nextToItem = (Figure) nextToCell.getValue();
							// a copy: the dragged figure is the palette's prototype
							figureActionHandler.addNextTo(nextToItem, figure.clone());
						}
					} else {
						// With disconnected nodes disallowed, a workflow item dropped elsewhere is
						// not imported and cells keep the transferable's cells.
						if (isDisconnectedNodeAllowed) {
							cells = graphComponent.importCells(cells, dx, dy, target, location);
						}
					}
				} else if ( cells.length == 1 && ((mxCell)cells[0]).getValue() instanceof DefaultErrorHandlerFigure && !figureActionHandler.hasGlobalErrorHandler() ) {
					// Goes through this class's importCells, then adds a throw-error figure next
					// to the first imported cell.
					cells = graphComponent.importCells(cells, dx, dy, target, location);

					figureActionHandler.addThrowErrorNextTo((Figure) ((mxCell)cells[0]).getValue());
				}

				// Nulls are removed so setSelectionCells and the caller get only real cells.
				cells = filterOutNulls(cells);

				graph.setSelectionCells(cells);

				return cells;
			}

			private Object[] filterOutNulls(Object[] cells) {
				ArrayList<Object> arrCells = new ArrayList<Object>();
				for (Object cell : cells) {
					if (cell != null) {
						arrCells.add(cell);
					}
				}
				return arrCells.toArray();
			}

			private boolean isCopyAndPaste() {
				// A paste is told apart from a drop only by the absence of a drag started through
				// this component's drag-source listener.
				return dragInProgress == false;
			}

			private void addEndItem(mxCellState markedState, int mode) {
				// The dragged end figure is not reused; a new WorkflowItemEnd with the given mode,
				// wrapped in an EndFigure, is added next to the marked figure.
				WorkflowItemEnd end = new WorkflowItemEnd();
				end.setEndMode(mode);
				mxCell nextToCell = (mxCell)markedState.getCell();
				Figure item = (Figure) nextToCell.getValue();
				figureActionHandler.addNextTo(item, new EndFigure(end));
			}

			@Override
			public boolean canImport(TransferHandler.TransferSupport support) {
				// The drop action starts as MOVE and becomes COPY for an external graph drop onto
				// a splittable edge, for a note, for an end target unless the cell is a
				// throw-error figure, for an error target, for a workflow item when disconnected
				// nodes are allowed, or for a default error handler while none exists.
				Transferable t = support.getTransferable();

				support.setDropAction(TransferHandler.MOVE);

				if (support.isDrop() && !isLocalDrag() && t.isDataFlavorSupported(mxGraphTransferable.dataFlavor) ) {
					try {
						mxGraphTransferable gt = (mxGraphTransferable) t.getTransferData(mxGraphTransferable.dataFlavor);

						Object[] cells = gt.getCells();
						mxCellState markedState = graphHandlerMarker.getMarkedState();

						if ( markedState != null && ((mxCell)markedState.getCell()).isEdge() &&
								canSplitEdge(cells) ) {

							support.setDropAction(TransferHandler.COPY);
						} else {
							if ( cells.length == 1 &&
									cells[0] instanceof mxCell ) {
								mxCell cell = (mxCell) cells[0];

								if ( cell.getValue() instanceof WorkflowNoteFigure ) {
									support.setDropAction(TransferHandler.COPY);
								} else if (markedState != null && ElementDragHelper.isEndFigureTarget(markedState) && !ElementDragHelper.isThrowErrorFigure(cell) ) {
									support.setDropAction(TransferHandler.COPY);
								} else if (markedState != null && ElementDragHelper.isErrorFigureTarget(markedState)) {
									support.setDropAction(TransferHandler.COPY);
								} else if ( isDisconnectedNodeAllowed && cell.getValue() instanceof WorkflowItemFigure ) {
									support.setDropAction(TransferHandler.COPY);
								} else if ( cell.getValue() instanceof DefaultErrorHandlerFigure && !figureActionHandler.hasGlobalErrorHandler() ) {
									support.setDropAction(TransferHandler.COPY);
								}
							}
						}
					} catch ( Exception e ) {
						// If reading the transfer data fails, the trace is printed and the action
						// stays MOVE.
						e.printStackTrace();
					}
				}

				// The viewport cursor then shows copy, move or no-drop according to the superclass
				// verdict and the chosen action.
				boolean canImport = super.canImport(support);

				if (canImport) {
					if (TransferHandler.COPY == support.getDropAction()) {
						getGraphControl().getGraphContainer().getViewport()
						.setCursor(DragSource.DefaultCopyDrop);
					} else if (TransferHandler.MOVE == support.getDropAction()) {
						getGraphControl().getGraphContainer().getViewport()
						.setCursor(DragSource.DefaultMoveDrop);
					}
				} else {
					getGraphControl().getGraphContainer().getViewport()
					.setCursor(DragSource.DefaultMoveNoDrop);
				}

				return canImport;
			}

		};
	}

	///////////////////////////////////////////////////////////////////////////
	// CONNECTION HANDLER //////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////////////////////

	@Override
	protected mxConnectionHandler createConnectionHandler() {
		// Edge creation is delegated to ConnectionTool.
		return new ConnectionTool(this);
	}

	///////////////////////////////////////////////////////////////////////////
	// DOUBLE CLICK HANDLER ADDED ///////////////////////////////////////////
	///////////////////////////////////////////////////////////////////////////

	@Override
	protected void installDoubleClickHandler() {
		// The handler is installed from the constructor only when the graph is editable.
	}

	///////////////////////////////////////////////////////////////////////////
	// GRAPH CONTROL ADDED /////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////////////////////

	@Override
	protected mxGraphControl createGraphControl() {
		// Tooltips use a HyperTextToolTip with the designer's title border and tooltip background.
		return new mxGraphControl() {
			private static final long serialVersionUID = 1L;

			public JToolTip createToolTip() {
				HyperTextToolTip htt = new HyperTextToolTip();
				htt.setBorder(VCONimbusBorders.TITLE_PANEL_BORDER);
				htt.setBackground(VCONimbusStyle.TOOLTIP_POPUP_BACKGROUND);
				return htt;
			}
		};
	}

	/**
	 * True only for a single mxCell whose WorkflowItemFigure holds an item that
	 * WorkflowModelHelper reports as an error handler prototype.
	 */
	private boolean isErrorHandlerPrototype(Object[] cells) {
		if ( cells.length == 1 && cells[0] instanceof mxCell &&
				((mxCell)cells[0]).getValue() instanceof WorkflowItemFigure ) {
			WorkflowItemFigure figure = (WorkflowItemFigure) ((mxCell)cells[0]).getValue();
			return WorkflowModelHelper.isErrorHandlerPrototype(figure.getWorkflowItem());
		}

		return false;
	}

	private boolean isGlobalErrorHandlerFigure(Object[] cells) {
		return
		( cells.length == 1 && cells[0] instanceof mxCell) &&
		( ((mxCell)cells[0]).getValue() instanceof DefaultErrorHandlerFigure );
		}

	/**
	 * Refuses a split when the cells contain an end element, or are a single error handler
	 * prototype or a single default error handler figure; a lone end figure, for example, gives
	 * false.
	 */
	private boolean canSplitEdge(Object[] cells) {
		return !ElementDragHelper.containsEndElement(cells) &&
		!isErrorHandlerPrototype(cells) &&
		!isGlobalErrorHandlerFigure(cells);
	}

	@Override
	public Object[] importCells(Object[] cells, double dx, double dy,
			Object target, Point location) {

		// Every element must be an mxCell, or the cast fails. Vertices are kept unless they are
		// StartFigures or a default error handler while one already exists; edges are kept only
		// when both source and target are set; other cells are dropped. For example, a start
		// vertex, a note vertex and an edge with no target leave only the note.
		ArrayList<Object> filteredCells = new ArrayList<Object>();

		for (Object obj : cells) {
			mxCell cell = (mxCell)obj;
			if (cell.isVertex()) {
				if ( cell.getValue() instanceof DefaultErrorHandlerFigure ? // Only one default error handler allowed
						!figureActionHandler.hasGlobalErrorHandler() :
						!(cell.getValue() instanceof StartFigure) ) // no start element. they have to be created by dragging out of the palette
				{
					filteredCells.add(cell);
				}
			} else if (cell.isEdge()) {
				if (cell.getSource() != null && cell.getTarget() != null) {
					filteredCells.add(cell);
				}
			}
		}

		return super.importCells(filteredCells.toArray(), dx, dy, target, location);
	}

	@Override
	public mxCellHandler createHandler(mxCellState state) {

		// Edge handlers paint nothing, vertex handlers paint only for notes, and other cells get
		// the default handler.
		if (this.graph.getModel().isEdge(state.getCell())) {
			return new mxEdgeHandler(this, state) {
				@Override
				public void paint(Graphics g) {
				}
			};
		} else if (this.graph.getModel().isVertex(state.getCell())) {
			return new mxVertexHandler(this, state) {
				@Override
				public void paint(Graphics g) {
					if (((mxCell)this.state.getCell()).getValue() instanceof WorkflowNoteFigure) {
						super.paint(g);
					}
				}
			};
		}

		return super.createHandler(state);
	}

	@Override
	public void zoomTo(double scale, boolean center) {

		// Rescales with a zero translation, then scrolls the first selected cell into view
		// centered; the center argument is ignored on this path.
		if (keepSelectionCenterVisibleOnZoom && !graph.isSelectionEmpty()) {
			graph.getView().scaleAndTranslate(scale, 0, 0);
			scrollCellToVisible(graph.getSelectionCells()[0], true);
		} else {
			super.zoomTo(scale, center);
		}
	}

	/**
	 * May be null; mouseMoved checks before forwarding events.
	 */
	public void setCellOverlayHandler(CellOverlayHandler cellOverlayHandler) {
		this.cellOverlayHandler = cellOverlayHandler;
	}

	public CellOverlayHandler getCellOverlayHandler() {
		return cellOverlayHandler;
	}

}

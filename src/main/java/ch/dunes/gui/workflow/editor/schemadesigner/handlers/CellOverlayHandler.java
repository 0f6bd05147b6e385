/*
 * Shows hover action buttons on workflow item and start cells of an mxGraph canvas, and keeps
 * error and breakpoint markers on cells. processMouseEvent gets pointer positions, finds the cell
 * under the pointer and tracks one marked cell in lastMarked. Hovering a new eligible cell strips
 * the old cell's overlays and adds the action overlays to the new one, while moving more than
 * CELL_RADIUS from the marked cell's center unmarks it. removeOverlay clears a cell's overlays and
 * then re-adds its status markers, so markers outlive hover changes; refreshOverlays does this for
 * every top-level cell. Action overlays select their cell on mouse release, then either delete the
 * selection or fire one of the EVENT_ names on the shared event source, with the cell under the
 * "cell" property.
 */
package ch.dunes.gui.workflow.editor.schemadesigner.handlers;

import ch.dunes.gui.UIUtils;
import ch.dunes.gui.application.Application;
import ch.dunes.gui.workflow.editor.schemadesigner.PaletteContextUtils;
import ch.dunes.gui.workflow.editor.schemadesigner.WorkflowDesigner;
import ch.dunes.model.workflow.Workflow;
import ch.dunes.util.Localizator;

import com.mxgraph.model.mxCell;
import com.mxgraph.swing.mxGraphComponent;
import com.mxgraph.swing.util.mxCellOverlay;
import com.mxgraph.swing.util.mxICellOverlay;
import com.mxgraph.util.mxConstants;
import com.mxgraph.util.mxEventObject;
import com.mxgraph.util.mxEventSource;
import com.mxgraph.util.mxPoint;
import com.mxgraph.util.mxRectangle;
import com.mxgraph.view.mxCellState;
import com.mxgraph.view.mxGraph;
import com.vmware.o11n.workflow.schemadesigner.diagrammodel.WorkflowItemCell;
import com.vmware.o11n.workflow.schemadesigner.figures.Figure;
import com.vmware.o11n.workflow.schemadesigner.figures.ItemLink;
import com.vmware.o11n.workflow.schemadesigner.figures.StartFigure;
import com.vmware.o11n.workflow.schemadesigner.figures.WorkflowItemFigure;

import java.awt.Cursor;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;

import javax.swing.ImageIcon;
import javax.swing.KeyStroke;

/**
 * This class handles on-cell overlays.
 */
public class CellOverlayHandler {

	/**
	 * Event names fired on the event source given to the constructor; listeners read the clicked
	 * cell from the event's "cell" property.
	 */
	public static final String EVENT_EDIT = "editCell";
	public static final String EVENT_VIEW = "viewCell";
	public static final String EVENT_OPEN_SUBWORKFLOW = "openSubWorkflowCell";

	/**
	 * Distance in graph units, not pixels, from the marked cell's geometry center beyond which
	 * processMouseEvent drops the hover overlays.
	 */
	public static final int CELL_RADIUS = 80;

	/**
	 * Supplies the tooltip strings, loaded through the designer class's class loader.
	 */
	private static Localizator _localizator = new Localizator(WorkflowDesigner.class.getClassLoader(), "ch/dunes/gui/workflow/editor/Editor");

	private mxEventSource workflowCanvasEventSource;

	/**
	 * When true, the view overlay is the only action overlay that can appear; otherwise delete,
	 * edit and open-workflow overlays are used.
	 */
	private boolean isReadOnly;

	private mxGraphComponent canvas;

	/**
	 * When false, addAllOverlays returns at once, so hovering never shows action buttons.
	 */
	private boolean isSelectionEnabled;

	/**
	 * The single cell that currently carries hover overlays, or null when none does.
	 */
	private mxCell lastMarked = null;

	public CellOverlayHandler(mxGraphComponent canvas, mxEventSource eventSource, boolean isReadOnly, boolean isSelectionEnabled) {
		this.canvas = canvas;
		this.workflowCanvasEventSource = eventSource;
		this.isReadOnly = isReadOnly;
		this.isSelectionEnabled = isSelectionEnabled;
	}

	public void processMouseEvent(MouseEvent e) {
		mxCell cell = findCellAt(e);
		// Leaving an eligible cell does not unmark it at once; the overlays stay until the pointer
		// is more than CELL_RADIUS away, so the icons, which sit above the cell's top edge, stay
		// in place while the pointer moves onto them.
		if(!shouldAddOverlay(cell)) {
			if(lastMarked != null) {
				double scale = canvas.getGraph().getView().getScale();
				mxPoint translate = canvas.getGraph().getView().getTranslate();
				Point2D.Double point = new Point2D.Double();
				// Converts pixels to graph units by dividing by the scale and adding the
				// translate; for x = 300 at scale 1.5 with translate 10 this gives 300 / 1.5 + 10
				// = 210.
				point.setLocation((e.getX() / scale) + translate.getX(), (e.getY() / scale) + translate.getY());
				// For a center at (200, 100) and a point at (210, 160), the distance is sqrt(100 +
				// 3600), about 60.8, which is under 80, so the overlays stay.
				double dist = Point2D.distance(point.x, point.y, lastMarked.getGeometry().getCenterX(), lastMarked.getGeometry().getCenterY());
				if(dist > CellOverlayHandler.CELL_RADIUS) {
					removeOverlay(lastMarked);
					lastMarked = null;
				}
			}
		}
		// The same cell as before, including both being null, needs no change; without this
		// return, overlays would be added again on every mouse move.
		if(lastMarked == cell) {
			return;
		}

		if(shouldAddOverlay(cell)) {
			// The previous cell's overlays are removed, and its status markers restored, before
			// the new cell is marked.
			removeOverlay(lastMarked);
			lastMarked = cell;
			addAllOverlays(cell);
		}
	}

	private mxCell findCellAt(MouseEvent e) {
		// If nothing or a link is hit, the lookup is repeated at a point 20 graph units left and
		// 12.5 down, scaled to pixels and truncated to int; at scale 2 that is 40 px left and 25
		// px down, and at scale 0.75 it is 15 and 9.
		mxCell cell = (mxCell)canvas.getCellAt(e.getX(), e.getY(), true);
		if(cell == null || (cell.getValue() instanceof ItemLink)) {
			double yDelta = 12.5 * canvas.getGraph().getView().getScale();
			double xDelta = 20 * canvas.getGraph().getView().getScale();
			cell = (mxCell)canvas.getCellAt(e.getX() - (int)xDelta, e.getY() + (int)yDelta, true);
		}
		return cell;
	}

	private boolean shouldAddOverlay(mxCell cell) {
		// Only workflow item and start figures get hover overlays; null cells and links are
		// excluded.
		return cell != null && (cell.getValue() instanceof WorkflowItemFigure || cell.getValue() instanceof StartFigure);
	}

	public void addAllOverlays(mxCell cell) {
		if(!isSelectionEnabled) {
			return;
		}
		// In read-only mode the view overlay needs this preference. In edit mode, the delete
		// overlay depends only on whether the graph allows deletion, while the edit and
		// open-workflow overlays need the preference.
		boolean isInPlaceEditor = Application.getDefaultApplication().getBooleanPreference("IN_PLACE_ITEM_EDITOR");
		if(isReadOnly) {
			if(isInPlaceEditor) {
				canvas.addCellOverlay(cell, createViewCellOverlay(cell));
			}
		} else {
			mxGraph graph = canvas.getGraph();
			if (graph.isCellDeletable(cell)) {
				canvas.addCellOverlay(cell, createDeleteCellOverlay(cell));
			}
			if(isInPlaceEditor) {
				canvas.addCellOverlay(cell, createEditCellOverlay(cell));
			}

			// The cast requires the cell value to be a Figure; processMouseEvent only passes cells
			// with item or start figures.
			Workflow workflow = PaletteContextUtils.getWorkflowFormFigure((Figure)cell.getValue());
			if(isInPlaceEditor && workflow != null) {
				// The open-workflow overlay appears only when a workflow can be resolved from the
				// figure.
				canvas.addCellOverlay(cell, createOpenWorkflowOverlay(cell));
			}
		}

	}

	public void addErrorOverlay(mxCell cell) {
		// Adds without clearing first; removeOverlay clears the cell before calling this.
		canvas.addCellOverlay(cell, createErrorCellOverlay());
	}

	public void addBreakpointOverlay(WorkflowItemCell cell) {
		// Requires a non-null breakpoint, which removeOverlay checks before calling; the icon
		// shows whether the breakpoint is active or disabled.
		if (cell.getBreakpoint().isActive()) {
			canvas.addCellOverlay(cell, createBreakpointOverlay(UIUtils.getIconImage(this.getClass(),"/ch/dunes/gui/debugger/primitive_12.gif")));
		} else {
			canvas.addCellOverlay(cell, createBreakpointOverlay(UIUtils.getIconImage(this.getClass(),"/ch/dunes/gui/debugger/primitive-disabled_12.gif")));
		}

	}

	/**
	 * Selects the cell if it is not currently selected.
	 */
	private void selectCell(mxCell cell) {
		// If the cell is already part of a multi-selection, that selection is kept, so the delete
		// button then removes every selected cell, not just this one.
		if (!canvas.getGraph().getSelectionModel().isSelected(cell)) {
			canvas.getGraph().getSelectionModel().clear();
			canvas.getGraph().getSelectionModel().addCell(cell);
		}
	}

	private mxCellOverlay createDeleteCellOverlay(final mxCell cell) {
		// Defines the overlay to be added for the cell
		mxCellOverlay overlay = new mxCellOverlay(UIUtils.getIconImage(this.getClass(), "/ch/dunes/gui/graphics/buttons/delete.png"), null) {
			private static final long serialVersionUID = 1L;

			{
				verticalAlign = mxConstants.ALIGN_TOP;
			}

			@Override
			public mxRectangle getBounds(mxCellState state) {
				double scale = canvas.getGraph().getView().getScale();
				mxRectangle rect = super.getBounds(state);
				// Raises the top-aligned icon by 10 graph units, scaled to pixels, so it sits
				// above the cell's top edge.
				rect.setY(rect.getY() - (scale * 10));
				return rect;
			}
		};
		// Installs a mouse listener to handle the selection
		overlay.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		// The tooltip text is filled in with the Delete key's display text.
		overlay.setToolTipText(_localizator.getResourceString("DELETE_CELL_TOOLTIP", new Object[] {UIUtils.getKeyStrokeText(KeyStroke.getKeyStroke("DELETE"))}));

		overlay.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseReleased(MouseEvent e) {
				selectCell(cell);
				// The no-argument removeCells removes the current selection, which selectCell has
				// just set up.
				canvas.getGraph().removeCells();
			}
		});
		return overlay;
	}

	private mxCellOverlay createViewCellOverlay(final mxCell cell) {
		// Defines the overlay to be added for the cell
		mxCellOverlay overlay = new mxCellOverlay(UIUtils.getIconImage(this.getClass(), "/ch/dunes/gui/graphics/buttons/show_16x16.png"), null) {
			private static final long serialVersionUID = 1L;

			{
				verticalAlign = mxConstants.ALIGN_TOP;
			}

			@Override
			public mxRectangle getBounds(mxCellState state) {
				double scale = canvas.getGraph().getView().getScale();
				mxRectangle rect = super.getBounds(state);
				rect.setY(rect.getY() - (scale * 10));
				return rect;
			}
		};

		// Installs a mouse listener to handle the selection
		overlay.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		overlay.setToolTipText(_localizator.getResourceString("VIEW_CELL_TOOLTIP"));

		overlay.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseReleased(MouseEvent e) {
				selectCell(cell);
				mxEventObject editEvent = new mxEventObject(EVENT_VIEW);
				editEvent.getProperties().put("cell", cell);
				// The event source's listeners decide how to show the cell; this overlay only
				// selects the cell and reports it.
				workflowCanvasEventSource.fireEvent(editEvent);
			}
		});
		return overlay;
	}

	/**
	 * Top-left status marker with no tooltip, cursor or mouse listener, so clicking it does
	 * nothing.
	 */
	private mxCellOverlay createErrorCellOverlay() {
		// Defines the overlay to be added for the cell
		mxCellOverlay overlay = new mxCellOverlay(UIUtils.getIconImage(this.getClass(), "/ch/dunes/gui/graphics/icons/error.png"), null) {
			private static final long serialVersionUID = 1L;

			{
				verticalAlign = mxConstants.ALIGN_TOP;
				align = mxConstants.ALIGN_LEFT;
			}

			@Override
			public mxRectangle getBounds(mxCellState state) {
				double scale = canvas.getGraph().getView().getScale();
				mxRectangle bounds = super.getBounds(state);
				bounds.setY(bounds.getY() - (scale * 10));
				return bounds;
			}
		};
		return overlay;
	}

	/**
	 * Breakpoint marker, shifted 45 graph units down and 5 left from the top-left corner; at scale
	 * 2 that is 90 px down and 10 px left.
	 */
	private mxICellOverlay createBreakpointOverlay(ImageIcon icon) {
		mxCellOverlay overlay = new mxCellOverlay(icon, null) {
			private static final long serialVersionUID = 1L;

			{
				verticalAlign = mxConstants.ALIGN_TOP;
				align = mxConstants.ALIGN_LEFT;
			}

			@Override
			public mxRectangle getBounds(mxCellState state) {
				double scale = canvas.getGraph().getView().getScale();
				mxRectangle bounds = super.getBounds(state);
				bounds.setY(bounds.getY() + (45 * scale));
				bounds.setX(bounds.getX() - (5 * scale));
				return bounds;
			}
		};

		return overlay;
	}

	private mxCellOverlay createOpenWorkflowOverlay(final mxCell cell) {
		// Defines the overlay to be added for the cell
		final mxCellOverlay overlay = new mxCellOverlay(UIUtils.getIconImage(this.getClass(), "/ch/dunes/gui/graphics/buttons/open_in_new_window.png"), null) {
			private static final long serialVersionUID = 1L;

			{
				verticalAlign = mxConstants.ALIGN_TOP;
				align = mxConstants.ALIGN_LEFT;
			}

			@Override
			public mxRectangle getBounds(mxCellState state) {
				double scale = canvas.getGraph().getView().getScale();
				mxRectangle rect = super.getBounds(state);
				rect.setY(rect.getY() - (scale * 10));
				return rect;
			}
		};

		// Installs a mouse listener to handle the selection
		overlay.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		overlay.setToolTipText(_localizator.getResourceString("OPEN_IN_NEW_WINDOW_TOOLTIP"));

		overlay.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseReleased(MouseEvent e) {
				selectCell(cell);
				mxEventObject editEvent = new mxEventObject(EVENT_OPEN_SUBWORKFLOW);
				editEvent.getProperties().put("cell", cell);
				// The wait cursor stays while listeners run synchronously inside fireEvent; the
				// finally block brings back the hand cursor even if a listener throws.
				overlay.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				try {
					workflowCanvasEventSource.fireEvent(editEvent);
				} finally {
					overlay.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
				}
			}
		});
		return overlay;
	}

	private mxCellOverlay createEditCellOverlay(final mxCell cell) {
		// Defines the overlay to be added for the cell
		mxCellOverlay overlay = new mxCellOverlay(UIUtils.getIconImage(this,"/ch/dunes/gui/graphics/buttons/edit_16x16.png"), null) {
			private static final long serialVersionUID = 1L;

			{
				verticalAlign = mxConstants.ALIGN_TOP;
				align = mxConstants.ALIGN_CENTER;
			}

			@Override
			public mxRectangle getBounds(mxCellState state) {
				double scale = canvas.getGraph().getView().getScale();
				mxRectangle rect = super.getBounds(state);
				rect.setY(rect.getY() - (scale * 10));
				return rect;
			}
		};

		// Installs a mouse listener to handle the selection
		overlay.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		// The tooltip shows the platform menu shortcut key combined with E.
		overlay.setToolTipText(_localizator.getResourceString("EDIT_CELL_TOOLTIP", new Object[] {UIUtils.getKeyStrokeText(KeyStroke.getKeyStroke(KeyEvent.VK_E,
				Toolkit.getDefaultToolkit().getMenuShortcutKeyMask(), false))}));

		overlay.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseReleased(MouseEvent e) {
				selectCell(cell);
				mxEventObject editEvent = new mxEventObject(EVENT_EDIT);
				editEvent.getProperties().put("cell", cell);
				workflowCanvasEventSource.fireEvent(editEvent);
			}
		});
		return overlay;
	}

	/**
	 * Does nothing for null. Otherwise it removes every overlay, hover buttons included, and then
	 * rebuilds only the status markers.
	 */
	public void removeOverlay(mxCell cell) {
		if(cell == null) {
			return;
		}
		canvas.removeCellOverlays(cell);
		Object value = cell.getValue();
		if (value instanceof WorkflowItemFigure) {
			int errorLvl = ((WorkflowItemFigure) value).getWorkflowItem().getErrorLevel();
			// error level 2 marks an item with errors
			if(2 == errorLvl) {
				addErrorOverlay(cell);
			}
		}
		if (cell instanceof WorkflowItemCell) {
			if (((WorkflowItemCell)cell).getBreakpoint() != null) {
				addBreakpointOverlay((WorkflowItemCell)cell);
			}
		}
	}

	/**
	 * Walks only the direct children of the default parent and rebuilds their status markers.
	 */
	public void refreshOverlays() {
		mxGraph graph = canvas.getGraph();
		for(int i = 0;i < graph.getModel().getChildCount(graph.getDefaultParent());i++) {
			mxCell cell = (mxCell)graph.getModel().getChildAt(graph.getDefaultParent(),i);
			removeOverlay(cell);
		}
	}

}

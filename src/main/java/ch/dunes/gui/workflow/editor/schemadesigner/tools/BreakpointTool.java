/*
 * Creates, removes, enables and disables debugger breakpoints on workflow items shown in the
 * schema graph, acting either on the single selected WorkflowItemCell or on a breakpoint id. Each
 * action splits into a cell-level step and a remote do* step. The do* step calls the workflow's
 * factory client and mirrors the result into the shared BreakpointsHistory. The cell-level step
 * also updates the breakpoint stored on the cell, fires a named mxEventObject through the event
 * emitter and asks the overlay handler to redraw. Id-based calls first scan the graph for a cell
 * holding that breakpoint and fall back to the remote step alone when none is found; factory
 * failures are printed and swallowed.
 */
package ch.dunes.gui.workflow.editor.schemadesigner.tools;

import ch.dunes.gui.workflow.editor.schemadesigner.WorkflowEditorView;
import ch.dunes.gui.workflow.editor.schemadesigner.handlers.CellOverlayHandler;
import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.debugger.Breakpoint;
import ch.dunes.model.workflow.Workflow;
import ch.dunes.model.workflow.WorkflowItem;
import ch.dunes.vso.app.today.BreakpointsHistory;

import com.mxgraph.model.mxCell;
import com.mxgraph.util.mxEventObject;
import com.mxgraph.util.mxEventSource;
import com.mxgraph.view.mxGraph;
import com.vmware.o11n.workflow.schemadesigner.diagrammodel.WorkflowItemCell;
import com.vmware.o11n.workflow.schemadesigner.figures.WorkflowItemFigure;

import java.util.Arrays;

/**
 * A not thread safe breakpoints tool for setting/removing/enabling/disabling
 * breakpoints of selected cells or all cells by id.
 */
public class BreakpointTool {

    /**
     * Supplies the graph for selection and cell lookup, and the workflow whose factory performs
     * the remote breakpoint calls.
     */
    private final WorkflowEditorView view;

    /**
     * Redrawn after each cell-level change so breakpoint markers follow the cell state.
     */
    private final CellOverlayHandler overlayHandler;

    /**
     * Receives breakpointAdded, breakpointRemoved, breakpointDisabled, breakpointEnabled and
     * breakpointChanged events, each carrying the breakpoint under the key "breakpoint".
     */
    private final mxEventSource eventEmitter;

    public BreakpointTool(WorkflowEditorView view, CellOverlayHandler overlayHandler,
                          mxEventSource eventEmitter) {
        this.view = view;
        this.overlayHandler = overlayHandler;
        this.eventEmitter = eventEmitter;
    }

    /**
     * Acts only when the graph's selection cell is a WorkflowItemCell: a cell without a breakpoint
     * gets one, otherwise its breakpoint is removed.
     */
    public void toggleBreakpoint() {
        Object objCell = getGraph().getSelectionCell();

        if (objCell instanceof WorkflowItemCell) {
            WorkflowItemCell cell = (WorkflowItemCell) objCell;

            if (cell.getBreakpoint() == null) {
                addBreakpointFor(cell);
            } else {
                removeBreakpointFor(cell);
            }
        }
    }

    private void addBreakpointFor(WorkflowItemCell cell) {
        // The cell value must be a WorkflowItemFigure; the breakpoint is keyed by the owning
        // workflow's id and the item name, with line number 0.
        WorkflowItem workflowItem = ((WorkflowItemFigure) cell.getValue()).getWorkflowItem();
        Workflow wf = workflowItem.getWorkflow();
        Breakpoint bp = doAddBreakpoint(wf.getId(), workflowItem.getName(), 0);
        cell.setBreakpoint(bp);

        eventEmitter.fireEvent(new mxEventObject("breakpointAdded", new Object[] {"breakpoint", bp}));

        overlayHandler.refreshOverlays();
    }

    /**
     * Returns the breakpoint created by the factory after recording it in the shared history; on
     * any exception the stack trace is printed and null is returned.
     */
    private Breakpoint doAddBreakpoint(String workflowId, String elementName, int lineNumber) {
        Breakpoint breakpoint = null;
        try {
            breakpoint = getFactory().addBreakpoint(workflowId, elementName, lineNumber);
            BreakpointsHistory.getCommonBreakpointsHistory().addToHistory(breakpoint);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return breakpoint;
    }

    /**
     * A cell holding the id has its breakpoint cleared with events and an overlay refresh; with no
     * such cell only the remote breakpoint and its history entry are removed, and no event fires.
     */
    public void removeBreakpoint(String breakpointId) {
        WorkflowItemCell cell = getCellByBreakpointId(breakpointId);
        if (cell != null) {
            if (cell.getBreakpoint() != null) {
                removeBreakpointFor(cell);
            }
        } else {
            doRemoveBreakpoint(breakpointId);
        }
    }

    /**
     * Requires a breakpoint on the cell. The remote removal runs before the cell is cleared, and
     * the event still carries the removed breakpoint so listeners can identify it.
     */
    public void removeBreakpointFor(WorkflowItemCell cell) {
        Breakpoint bp = cell.getBreakpoint();
        doRemoveBreakpoint(bp.getId());
        cell.setBreakpoint(null);

        eventEmitter.fireEvent(new mxEventObject("breakpointRemoved", new Object[] {"breakpoint", bp}));

        overlayHandler.refreshOverlays();
    }

    /**
     * History removal follows the remote call, so an exception from the factory leaves the history
     * entry in place.
     */
    private void doRemoveBreakpoint(String breakpointId) {
        try {
            getFactory().removeBreakpoint(breakpointId);
            BreakpointsHistory.getCommonBreakpointsHistory().removeFromHistory(breakpointId);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * True only for a selected item cell whose breakpoint exists and is inactive;
     * canDisableBreakpoint covers active ones, so at most one of the two is true.
     */
    public boolean canEnableBreakpoint() {
        Object objCell = getGraph().getSelectionCell();
        if (objCell instanceof WorkflowItemCell) {
            WorkflowItemCell cell = (WorkflowItemCell) objCell;
            return ((cell.getBreakpoint() != null) && !cell.getBreakpoint().isActive());
        } else {
            return false;
        }
    }

    public boolean canDisableBreakpoint() {
        Object objCell = getGraph().getSelectionCell();
        if (objCell instanceof WorkflowItemCell) {
            WorkflowItemCell cell = (WorkflowItemCell) objCell;
            return ((cell.getBreakpoint() != null) && cell.getBreakpoint().isActive());
        } else {
            return false;
        }
    }

    public void disableBreakpoint() {
        Object objCell = getGraph().getSelectionCell();
        if (objCell instanceof WorkflowItemCell) {
            disableBreakpointFor((WorkflowItemCell) objCell);
        }
    }

    /**
     * Same lookup-then-fallback pattern as removeBreakpoint(String): without a matching cell only
     * the remote disable and history update happen.
     */
    public void disableBreakpoint(String breakpointId) {
        WorkflowItemCell cell = getCellByBreakpointId(breakpointId);
        if (cell != null) {
            disableBreakpointFor(cell);
        } else {
            doDisableBreakpoint(breakpointId);
        }
    }

    /**
     * Requires a breakpoint on the cell. An already inactive breakpoint causes no remote call and
     * no event, but overlays are refreshed either way.
     */
    private void disableBreakpointFor(WorkflowItemCell cell) {
        if (cell.getBreakpoint().isActive()) {
            doDisableBreakpoint(cell.getBreakpoint().getId());
            cell.getBreakpoint().setIsActive(false);

            eventEmitter.fireEvent(new mxEventObject("breakpointDisabled", new Object[] {"breakpoint",
                cell.getBreakpoint()}));
        }
        overlayHandler.refreshOverlays();
    }

    private void doDisableBreakpoint(String breakpointId) {
        try {
            getFactory().disableBreakpoint(breakpointId);

            // The breakpoint is fetched again after disabling, so the history stores the factory's
            // current copy rather than the cell's object.
            Breakpoint breakpoint = getFactory().getBreakpoint(breakpointId);
            BreakpointsHistory.getCommonBreakpointsHistory().addToHistory(breakpoint);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void enableBreakpoint() {
        Object objCell = getGraph().getSelectionCell();

        if (objCell instanceof WorkflowItemCell) {
            WorkflowItemCell cell = (WorkflowItemCell) objCell;
            enableBreakpointFor(cell);
        }
    }

    public void enableBreakpoint(String breakpointId) {
        WorkflowItemCell cell = getCellByBreakpointId(breakpointId);
        if (cell != null) {
            enableBreakpointFor(cell);
        } else {
            doEnableBreakpoint(breakpointId);
        }
    }

    /**
     * Mirror of disableBreakpointFor: only an inactive breakpoint is enabled remotely, marked
     * active on the cell and announced; overlays refresh in every case.
     */
    private void enableBreakpointFor(WorkflowItemCell cell) {
        if (!cell.getBreakpoint().isActive()) {
            doEnableBreakpoint(cell.getBreakpoint().getId());
            cell.getBreakpoint().setIsActive(true);

            BreakpointsHistory.getCommonBreakpointsHistory().addObject(cell.getBreakpoint());

            eventEmitter.fireEvent(new mxEventObject("breakpointEnabled", new Object[] {"breakpoint",
                cell.getBreakpoint()}));
        }
        overlayHandler.refreshOverlays();
    }

    private void doEnableBreakpoint(String breakpointId) {
        try {
            getFactory().enableBreakpoint(breakpointId);

            Breakpoint breakpoint = getFactory().getBreakpoint(breakpointId);
            BreakpointsHistory.getCommonBreakpointsHistory().addToHistory(breakpoint);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Only notifies listeners; nothing is sent to the factory, and the cell and overlays are
     * untouched.
     */
    public void refreshBreakpoint(Breakpoint breakpoint) {
        eventEmitter.fireEvent(new mxEventObject("breakpointChanged", new Object[] {"breakpoint",
            breakpoint}));
    }

    public boolean isWorkflowItemSelected() {
        Object objCell = getGraph().getSelectionCell();
        return (objCell instanceof WorkflowItemCell);
    }

    public void setBreakpointAtLine(int linenumber, boolean state) {
        throw new UnsupportedOperationException("Not implemented yet!!!");
    }

    /**
     * Read through the view on each call, so the graph currently shown is always used.
     */
    private mxGraph getGraph() {
        return view.getView().getGraph();
    }

    /**
     * Casts the workflow's factory, so the workflow must be backed by an IVSOFactoryClient.
     */
    private IVSOFactoryClient getFactory() {
        return (IVSOFactoryClient) view.getWorkflow().getFactory();
    }

    /**
     * Linear scan of the direct child vertices of the default parent only; returns the first item
     * cell whose breakpoint id equals the argument, or null when none does.
     */
    private WorkflowItemCell getCellByBreakpointId(String breakpointId) {
        Object[] childVertices = getGraph().getChildVertices(getGraph().getDefaultParent());
        // Arrays.copyOf into mxCell[] requires every vertex to be an mxCell, otherwise an
        // ArrayStoreException is thrown.
        mxCell[] allCells = Arrays.copyOf(childVertices, childVertices.length, mxCell[].class);

        for (mxCell vertex : allCells) {
            if (vertex instanceof WorkflowItemCell) {
                Breakpoint breakpoint = ((WorkflowItemCell) vertex).getBreakpoint();
                if (breakpoint != null) {
                    if (breakpoint.getId().equals(breakpointId)) {
                        return (WorkflowItemCell) vertex;
                    }
                }
            }
        }
        return null;
    }
}

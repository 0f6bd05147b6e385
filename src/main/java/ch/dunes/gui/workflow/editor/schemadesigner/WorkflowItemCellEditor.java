/*
 * Inline text editor for schema cells that wraps long text at word boundaries inside a
 * titled-panel border. When editing starts, it fills the editor with a workflow item's display
 * name or a note's text, and with an empty string for any other figure.
 */
package ch.dunes.gui.workflow.editor.schemadesigner;

import ch.dunes.gui.graphics.VCONimbusBorders;

import com.mxgraph.model.mxCell;
import com.mxgraph.swing.mxGraphComponent;
import com.mxgraph.swing.view.mxCellEditor;
import com.mxgraph.view.mxCellState;
import com.vmware.o11n.workflow.schemadesigner.figures.Figure;
import com.vmware.o11n.workflow.schemadesigner.figures.WorkflowItemFigure;
import com.vmware.o11n.workflow.schemadesigner.figures.WorkflowNoteFigure;

import java.util.EventObject;

public class WorkflowItemCellEditor extends mxCellEditor {
    public WorkflowItemCellEditor(mxGraphComponent graphComponent) {
        super(graphComponent);
        scrollPane.setBorder(VCONimbusBorders.TITLE_PANEL_BORDER);
        textArea.setWrapStyleWord(true);
        textArea.setLineWrap(true);
    }
    @Override
    protected String getInitialValue(mxCellState state, EventObject trigger) {
        // The cell's value must be a Figure, otherwise this cast fails before any type check runs.
        Figure value = (Figure) ((mxCell) state.getCell()).getValue();
        if (value instanceof WorkflowItemFigure) {
            return ((WorkflowItemFigure)value).getWorkflowItem().getDisplayName();
        }
        else if (value instanceof WorkflowNoteFigure) {
            return ((WorkflowNoteFigure)value).getWorkflowNote().getText();
        }
        return "";
    }
    @Override
    public void stopEditing(boolean cancel) {
        super.stopEditing(cancel);
    }
}

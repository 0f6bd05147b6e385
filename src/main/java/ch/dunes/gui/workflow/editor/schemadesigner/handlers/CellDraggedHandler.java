/*
 * Keeps the workflow model's geometry in step with the diagram after a drag: for every moved cell
 * that the graph model reports as a vertex, it hands the cell and its Figure value to the model
 * builder, which updates that item's dimensions and location; edges in the same drag are skipped.
 */
package ch.dunes.gui.workflow.editor.schemadesigner.handlers;

import com.mxgraph.model.mxCell;
import com.mxgraph.util.mxEventObject;
import com.mxgraph.util.mxEventSource;
import com.mxgraph.view.mxGraph;
import com.vmware.o11n.workflow.schemadesigner.diagrammodel.WorkflowModelBuilder;
import com.vmware.o11n.workflow.schemadesigner.figures.Figure;

/**
 * Listener called when a cell is moved in the visual diagram.
 * 
 */
public class CellDraggedHandler implements mxEventSource.mxIEventListener {

    private mxGraph model;
    private WorkflowModelBuilder modelHelper;

    public CellDraggedHandler(mxGraph model, WorkflowModelBuilder modelHelper) {    
        this.model = model;
        this.modelHelper = modelHelper;
    }
    
    @Override
    public void invoke(Object sender, mxEventObject event) {
        Object[] draggedCells = (Object[]) event.getProperty("cells");

        for (Object objCell : draggedCells) {
            // Only vertices are cast to mxCell with a Figure value; edges are ignored here.
            if (model.getModel().isVertex(objCell)) {
                mxCell cell = (mxCell) objCell;
                modelHelper.updateWorkflowItemDimensionsAndLocation(cell, (Figure) cell.getValue());
            }
        }
    }    
}

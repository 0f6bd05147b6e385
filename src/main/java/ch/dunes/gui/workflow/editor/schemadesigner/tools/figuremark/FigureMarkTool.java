/*
 * Tracks which diagram cells carry a state mark and notifies listeners as marks come and go. mark
 * looks a cell up by name, unmarks the previously marked cell if it differs, then adds the new
 * cell to a selection model used as the set of marked cells and applies the vertex style for the
 * given StyleType. Subclasses change behaviour through the protected markCell and unmarkCell
 * hooks, while unmarkAll bypasses them and resets style entries directly before clearing the set.
 */
package ch.dunes.gui.workflow.editor.schemadesigner.tools.figuremark;

import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.workflow.Workflow;

import com.mxgraph.model.mxCell;
import com.mxgraph.util.mxConstants;
import com.mxgraph.view.mxGraph;
import com.mxgraph.view.mxGraphSelectionModel;
import com.vmware.o11n.workflow.schemadesigner.diagrammodel.WorkflowModelHelper;
import com.vmware.o11n.workflow.schemadesigner.figures.Figure;
import com.vmware.o11n.workflow.schemadesigner.style.StyleResolver;
import com.vmware.o11n.workflow.schemadesigner.style.StyleType;

import java.util.ArrayList;
import java.util.List;

/**
 * Provides capabilities to mark a figure (to indicate state) and remove the mark
 */
public abstract class FigureMarkTool {
    /**
     * Selection model over the same graph, used only as the set of marked cells, separate from
     * what the user has selected in the editor.
     */
    protected final mxGraphSelectionModel markModel;
    protected final mxGraph model;
    protected final Workflow workflow;
    /**
     * Cell from the latest mark call, or null when that name had no cell; unmarkAll leaves it
     * unchanged.
     */
    protected mxCell lastMarkedCell;
    private final StyleResolver styleResolver;

    private final List<FigureMarkListener> listeners = new ArrayList<FigureMarkListener>();

    public FigureMarkTool(mxGraph model, Workflow workflow, StyleResolver styleResolver) {
        super();
        markModel = new mxGraphSelectionModel(model);
        this.model = model;
        this.workflow = workflow;
        this.styleResolver = styleResolver;
    }

    public void addFigureMarkListener(FigureMarkListener listener) {
        listeners.add(listener);
    }

    public void removeFigureMarkListener(FigureMarkListener listener) {
        listeners.remove(listener);
    }
    /**
     * Marks the given item by its name
     * @param name  The name of the item to mark.
     * @param type
     */
    public void mark(String name, StyleType type) {
        if (markModel != null) {
            // first - get the item to mark
            mxCell cell = WorkflowModelHelper.findCell(model, name);
            // Marking the same name again skips the unmark and reruns markCell; a name with no
            // cell still unmarks the previous cell and then stores null.
            if (lastMarkedCell != null && lastMarkedCell != cell) {
                // un-mark the last cell since we have a new selection
                unmarkCell(lastMarkedCell);
            }
            if (cell != null) {
                markModel.addCell(cell);
                markCell(cell, type);
            }
            lastMarkedCell = cell;
        }
    }

    public void unmarkAll() {
        if (markModel != null) {
            // Only the image border and stroke width are reset here, and unmarkCell is not called,
            // so subclass unmark behaviour such as the animated fade does not run.
            for (Object cellObj : markModel.getCells()) {
                model.setCellStyles(mxConstants.STYLE_IMAGE_BORDER, null, new Object[] { cellObj });
                model.setCellStyles(mxConstants.STYLE_STROKEWIDTH, styleResolver.getDefaultEdgeStrokeWidth(), new Object[] { cellObj });
                if(cellObj instanceof mxCell){
                    fireDidUnmarkCell((mxCell)cellObj);
                }
            }
            // Reset selection
            markModel.clear();
        }
    }

    protected void markCell(mxCell cell, StyleType type) {
        // Listeners are told before the new style is set.
        fireDidMarkCell(cell);
        String style = styleResolver.getVertexStyle((IVSOFactoryClient) workflow.getFactory()
                , (Figure) cell.getValue(), type);
        model.setCellStyle(style, new Object[] { cell });
    }

    protected StyleResolver getStyleResolver() {
        return styleResolver;
    }

    protected void unmarkCell(mxCell cell) {
        fireDidUnmarkCell(cell);
    }

    private void fireDidMarkCell(mxCell cell) {
        for(FigureMarkListener listener : listeners){
            listener.didMarkCell(cell);
        }
    }

    private void fireDidUnmarkCell(mxCell cell) {
        for(FigureMarkListener listener : listeners){
            listener.didUnmarkCell(cell);
        }
    }
    
    /**
     * Callbacks run synchronously, in registration order, on whatever thread calls mark or
     * unmarkAll.
     */
    public static interface FigureMarkListener{
        void didMarkCell(mxCell cell);
        void didUnmarkCell(mxCell cell);
    }
}

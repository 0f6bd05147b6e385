/*
 * Restores a figure to its DEFAULT vertex style when its mark is removed, with no animation.
 */
package ch.dunes.gui.workflow.editor.schemadesigner.tools.figuremark;

import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.workflow.Workflow;

import com.mxgraph.model.mxCell;
import com.mxgraph.view.mxGraph;
import com.vmware.o11n.workflow.schemadesigner.figures.Figure;
import com.vmware.o11n.workflow.schemadesigner.style.StyleResolver;
import com.vmware.o11n.workflow.schemadesigner.style.StyleType;

import javax.swing.SwingUtilities;

public class StaticFigureMarkTool extends FigureMarkTool {

    public StaticFigureMarkTool(mxGraph model, Workflow workflow, StyleResolver styleResolver) {
        super(model, workflow, styleResolver);
    }
    
    @Override
    protected void unmarkCell(final mxCell cell) {
        super.unmarkCell(cell);
        // The style is resolved on the calling thread but applied later on the Swing event thread,
        // so listeners notified by the super call run before the cell's style reverts.
        final String style = getStyleResolver().getVertexStyle((IVSOFactoryClient) workflow.getFactory(),
                (Figure) cell.getValue(), StyleType.DEFAULT);
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run() {
                model.setCellStyle(style, new Object[] { cell });
            }
        });
    }
}

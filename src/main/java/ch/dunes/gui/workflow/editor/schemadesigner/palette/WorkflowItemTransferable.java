package ch.dunes.gui.workflow.editor.schemadesigner.palette;

import com.mxgraph.model.mxGeometry;
import com.mxgraph.swing.util.mxGraphTransferable;
import com.vmware.o11n.workflow.schemadesigner.diagrammodel.WorkflowItemCell;
import com.vmware.o11n.workflow.schemadesigner.figures.Figure;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

/**
 * Transferable object for DnD.
 */
public class WorkflowItemTransferable extends mxGraphTransferable
{
   /**
    * The unique identifier for serialization.
    */
   private static final long serialVersionUID = 1L;


   /**
    * Creates an instance that uses the workflowItemFigurePrototype as cell
    * value and the given style.
    * 
    * @param workflowItemFigurePrototype The cell value to be dragged.
    * @param style The style of the cell to be dragged.
    */
   public WorkflowItemTransferable(Figure workflowItemFigurePrototype, String style)
   {
      // The drag always carries exactly one cell, with a fixed 50 by 50 geometry at origin 0,0
      // regardless of the figure's own size.
      super(new Object[]
      {new WorkflowItemCell(workflowItemFigurePrototype, style)}, new mxGeometry(0, 0, 50, 50));
   }


   /* (non-Javadoc)
    * @see com.mxgraph.swing.util.mxGraphTransferable#getTransferData(java.awt.datatransfer.DataFlavor)
    */
   @Override
   public Object getTransferData(DataFlavor flavor)
         throws UnsupportedFlavorException, IOException
   {
      // Pure delegation; supported flavors and the failure behavior are those of
      // mxGraphTransferable.
      Object result = super.getTransferData(flavor);

      return result;
   }
}

/*
 * Declares the operations a schema view offers for changing a workflow diagram: adding and
 * removing figures and the edges between workflow items, switch edges addressed by an integer id,
 * selection queries, repainting and focus, and placing a figure next to another or onto an
 * existing link.
 */
package ch.dunes.gui.workflow.editor;

import ch.dunes.model.workflow.Workflow;
import ch.dunes.model.workflow.WorkflowItem;
import ch.dunes.model.workflow.WorkflowItemSwitch;

import com.vmware.o11n.workflow.schemadesigner.figures.Figure;
import com.vmware.o11n.workflow.schemadesigner.figures.ItemLink;
import com.vmware.o11n.workflow.schemadesigner.figures.WorkflowItemFigure;

public interface IFigureActionTool {

   public void removeFigure(final Figure figure);

   public void removeFigure(final WorkflowItem item);

   public void removeEdge(final WorkflowItem fromFigure, final WorkflowItem selectedFigure);

   public void removeOutEdgeById(WorkflowItemSwitch witem, int id);

   public void addOutEdgeWithId(WorkflowItemSwitch witem, WorkflowItem switchTo, int id);

   public void addEdge(final WorkflowItem fromFigure, final WorkflowItem selectedFigure);

   public void addFigure(final Figure figure);

   public void deselectAll();

   public void selectFigure(WorkflowItemFigure fig);

   public Workflow getDataObject();

   public void repaintView();

   public void requestFocusInView();

   public Figure[] getConnected(Figure fig);

   public int selectedCount();

   public Figure getSelectedFigure();

   public void splitEdge(ItemLink link, WorkflowItemFigure wit);

   public void addNextTo(Figure chosenFigure, WorkflowItemFigure figure);

   public void addThrowErrorNextTo(Figure dob);

   /**
    * These two WorkflowItem overloads differ only by the vertical flag, so the shorter one leaves
    * the direction to the implementation.
    */
   public void addNextTo(WorkflowItem dob, WorkflowItem cc3);

   public void addNextTo(WorkflowItem dob, WorkflowItem cc3, boolean vertical);

}

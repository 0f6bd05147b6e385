/*
 * Declares the callbacks a workflow editor offers to its panels: refreshing figures, tables, items
 * and parameter references, navigating to and selecting items, and being told when a parameter or
 * attribute is replaced by a new one. It also reports whether editing is allowed and hands out the
 * IFigureActionTool used for diagram changes.
 */
package ch.dunes.gui.workflow.editor;

import ch.dunes.model.Attribute;
import ch.dunes.model.dunes.ScriptModuleParameter;
import ch.dunes.model.workflow.WorkflowItem;

import com.vmware.o11n.workflow.schemadesigner.figures.Figure;

import java.util.List;

public interface IWorkflowItemEditorTool {

   public void refreshFigure(final Figure figure);

   public boolean askDelegateToSelectObject(final Object dob);

   public void refreshTables();

   public void navigateTo(final WorkflowItem item);

   public void refreshParameterReferences();

   public void refreshItems();

   public boolean isEditable();

   public IFigureActionTool getFigureActionHandler();

   public boolean setSelectedItem(final String ID, final String figID);

   public List<WorkflowItem> getSelectedItems();

   public void repaint();

   public void blinkItem(final String string);

   public void reloadEditor();

   public void deselectAll();

   public void didModifyParameter(final ScriptModuleParameter oldParameter, final ScriptModuleParameter newParameter);

   public void didModifyAttribute(final Attribute oldAttribute, final Attribute newAttribute);

   public void selectItems(final List<WorkflowItem> selection);

}

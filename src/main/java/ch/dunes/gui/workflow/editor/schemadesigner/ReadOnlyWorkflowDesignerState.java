/*
 * Builds the non-editable designer panel: the schema view with a zoom toolbar sits above an item
 * inspector, and whether the inspector is present depends on the in-place editor preference.
 * Clicking an item opens the inspector dialog, and the popup menu offers only breakpoint actions.
 * Once linked to the editable state, the edit shortcut in an inspector dialog hides that dialog
 * and reopens the same item and viewer in the editable state's inspector. Child dialog
 * registration is not supported.
 */
package ch.dunes.gui.workflow.editor.schemadesigner;

import ch.dunes.gui.UIUtils;
import ch.dunes.gui.application.Application;
import ch.dunes.gui.graphics.VCONimbusBorders;
import ch.dunes.gui.graphics.VCONimbusStyle;
import ch.dunes.gui.workflow.WorkflowViewDialog;
import ch.dunes.model.workflow.Workflow;
import ch.dunes.model.workflow.WorkflowItem;

import com.mxgraph.util.mxEventObject;
import com.mxgraph.util.mxEventSource;
import com.vmware.o11n.workflow.schemadesigner.figures.Figure;
import com.vmware.o11n.workflow.schemadesigner.figures.WorkflowItemFigure;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;

/**
 * Read-only state of a Workflow designer.
 */
public class ReadOnlyWorkflowDesignerState extends WorkflowDesignerState {

private static final long serialVersionUID = 1L;
/**
 * Editable counterpart that edits are handed to. Until setEditableWorkflowDesignerState is called
 * it is null, and the edit command then runs without reopening anything.
 */
private EditableWorkflowDesignerState editableWorkflowDesignerState;

   public ReadOnlyWorkflowDesignerState() {
      super(new WorkflowEditorView(true, true,true));
      
      setBorder(VCONimbusBorders.SCHEMA_PANEL_BORDER);
      
      
      
      // Workflow schema panel
      final JPanel pnl = new JPanel(new BorderLayout());
      pnl.setBackground(VCONimbusStyle.PANEL_BACKGROUND);
      pnl.add(view);
      final JPanel toolbar = new JPanel(new FlowLayout(FlowLayout.RIGHT));
      toolbar.setOpaque(false);
      toolbar.add(createZoomComponent());
      pnl.add(toolbar, BorderLayout.NORTH);
      // Schema and toolbar form the top of the split. The bottom is set separately because it
      // depends on a preference.
      verticalSplit.setTopComponent(pnl);
      
      // Item inspector panel
      initializeBottomComponent();
      
      verticalSplit.setBackground(VCONimbusStyle.MAIN_PANEL_BACKGROUND);

      view.addListener("showPopup", view.getContextMenuHandler(this, false));
      
      // Show inspector on item click
      view.addListener("viewCell", new mxEventSource.mxIEventListener() {

          @Override
          public void invoke(Object sender, mxEventObject evt) {
          // Every viewCell event opens the inspector dialog, regardless of which cell it carries.
          showInspectorDialog();
          }
          
      });
   }
   
   

   /**
    * Installed only when the view context's action map has "cmd.frame.edit"; otherwise the dialog
    * gets no edit binding. The wrapper runs the original action, hides the dialog, then forwards
    * the edited figure and viewer to the editable state.
    */
   @Override
   protected void registerEditorPopupActions(final JDialog dialog) {
      final Action editAction = view.getViewContext().getActionMap().get("cmd.frame.edit");
      if (editAction != null) {
         dialog.getRootPane().getActionMap().put("cmd.frame.edit", new AbstractAction() {

            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(ActionEvent event) {
               editAction.actionPerformed(event);

               // The read-only dialog is hidden before the editable inspector is shown, so only
               // the editable one stays on screen.
               dialog.setVisible(false);
               fireOpenEditorEvent(editor.getEditedFigure(), editor.getSelectedViewer());
            }

         });

         // The menu shortcut key plus E (Ctrl+E, or Cmd+E on macOS) fires the action whenever any
         // part of the dialog has focus.
         dialog.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_E, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask(), false), "cmd.frame.edit");
      }
   }
   
   
   /**
    * {@inheritDoc}
    * 
    * This method is not relevant on a read-only designer.
    * 
    * @throws UnsupportedOperationException This method should never be called
    */
   @Override
   public void registerChildDialog(WorkflowViewDialog dialog) {
      // Always throws, whatever dialog is passed.
      throw new UnsupportedOperationException();
   }
   
   
   /**
    * Add read-only actions.
    */
   @Override
   public void fillPopupMenu(JPopupMenu menu) {
      // The toggle is always added, followed by exactly one of enable or disable. Enable is added
      // when the breakpoint tool allows it; otherwise disable is added, enabled only if the tool
      // can disable.
      menu.add(UIUtils.getMenuItem(toggleBreakPoint, null));
      if (view.getBreakpointTool().canEnableBreakpoint()) {
         enableBreakpoint.setEnabled(true);
         menu.add(UIUtils.getMenuItem(enableBreakpoint, null));
      } else {
         disableBreakpoint.setEnabled(view.getBreakpointTool().canDisableBreakpoint());
         menu.add(UIUtils.getMenuItem(disableBreakpoint, null));
      }
   }


   /**
    * Initialize the bottom component of the split panel.
    */
   protected void initializeBottomComponent() {
      // With the preference off, the inspector sits in a scroll pane below the schema with a
      // 6-pixel divider. With it on, there is no bottom component and the divider has zero size,
      // so the schema fills the split.
      if (!Application.getDefaultApplication().getBooleanPreference("IN_PLACE_ITEM_EDITOR")) {
            verticalSplit.setBottomComponent(new JScrollPane(inspector));
            verticalSplit.setDividerSize(6);
            
      } else {
            verticalSplit.setDividerSize(0);
         verticalSplit.setBottomComponent(null);
      }
   }
   
   @Override
   public void setWorkflow(Workflow workflow) {
      super.setWorkflow(workflow);

      // Applied again on every workflow change, so a changed preference takes effect then.
      initializeBottomComponent();
   }

   public void setEditableWorkflowDesignerState(EditableWorkflowDesignerState editableWorkflowDesignerState) {
      this.editableWorkflowDesignerState = editableWorkflowDesignerState;
   }
   
   private void fireOpenEditorEvent(final Figure edited, String selectedViewer) {
      // Acts only when an editable state is linked and the edited figure is a non-null item
      // figure; in every other case nothing happens.
      if(this.editableWorkflowDesignerState != null && edited != null) {
         if(edited instanceof WorkflowItemFigure) {
            final WorkflowItem workflowItem = ((WorkflowItemFigure) edited).getWorkflowItem();
            // The item is selected by name, together with the passed viewer, in the editable
            // state's editor tool, and then that state's inspector is shown.
            editableWorkflowDesignerState.view.getItemEditorTool(this.editableWorkflowDesignerState).setSelectedItem(workflowItem.getName(), selectedViewer);
            editableWorkflowDesignerState.showInspectorDialog();

         }
      }
   }
}

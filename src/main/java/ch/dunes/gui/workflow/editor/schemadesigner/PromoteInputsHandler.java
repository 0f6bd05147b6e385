/*
 * Decides whether a workflow item figure still has unbound input or output parameters, and offers
 * to promote them to workflow variables, either through a dialog opened at once or through a
 * message bar action in the designer. The dialog edits deep copies of the item's bindings. Only on
 * "ok" are the new variables added and each copy applied back onto its original, pairwise in
 * iteration order. A per-figure flag can suppress the offer permanently, and the designer's
 * message bar is closed and its editors reloaded after every dialog, even on cancel or error.
 */
package ch.dunes.gui.workflow.editor.schemadesigner;

import ch.dunes.gui.workflow.editor.BindingVariable;
import ch.dunes.gui.workflow.editor.PromoteInputParametersDialog;
import ch.dunes.gui.workflow.editor.WorkflowVariablesHelper;
import ch.dunes.model.workflow.BindingElement;
import ch.dunes.model.workflow.Workflow;
import ch.dunes.model.workflow.WorkflowItem;
import ch.dunes.model.workflow.WorkflowItemDecisionActivity;
import ch.dunes.model.workflow.WorkflowItemForeach;
import ch.dunes.model.workflow.WorkflowItemLink;
import ch.dunes.model.workflow.WorkflowItemTask;
import ch.dunes.util.CollectionCopyHelper;
import ch.dunes.util.Localizator;

import com.vmware.o11n.workflow.schemadesigner.figures.Figure;
import com.vmware.o11n.workflow.schemadesigner.figures.WorkflowItemFigure;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.AbstractAction;
import javax.swing.FocusManager;

/**
 * Manage the promote inputs popup
 */
public class PromoteInputsHandler {

   private static final Localizator _localizator = new Localizator(WorkflowEditorView.class.getClassLoader(),
         "ch/dunes/gui/workflow/editor/Editor");

   /**
    * Key under which a figure's data stores the suppression flag; the class-name prefix keeps it
    * apart from other data keys.
    */
   private static final String PERMANENT_CLOSE_FLAG = PromoteInputsHandler.class.getName() + ".PERMANENT_CLOSED";

   private final WorkflowDesigner designer;
   
   /**
    * Owning workflow of the item whose dialog was opened last. It is set by
    * showPromoteInputsDialog and read both by dialog creation and by addNewVariables.
    */
   private Workflow workflow;
   

   public PromoteInputsHandler(final WorkflowDesigner designer) {
      this.designer = designer;
   }

   /**
    * @return true if the figure's item has any not promoted inputs/outputs
    */
   public static boolean isPromoteInputsAvailable(Figure figure) {
      // Non-item figures are never offered the promotion. Suppressed figures return false before
      // their item is examined.
      if (!(figure instanceof WorkflowItemFigure)) {
         return false;
      }
      final Object closeFlag = ((WorkflowItemFigure) figure).getData(PERMANENT_CLOSE_FLAG);
      // Boolean.TRUE.equals treats a missing flag (null) as not closed.
      if (Boolean.TRUE.equals(closeFlag)) {
         return false;
      }
      final WorkflowItem item = ((WorkflowItemFigure) figure).getWorkflowItem();
      return isPromoteInputsAvailable(item);
   }

   @SuppressWarnings("rawtypes")
   private static boolean isPromoteInputsAvailable(WorkflowItem item) {
      // Only task, link, foreach and decision-activity items are supported. Any other type returns
      // false without its bindings being inspected.
      boolean isTypeSupported = false;
      if (item instanceof WorkflowItemTask) {
         isTypeSupported = true;
      }
      else if (item instanceof WorkflowItemLink) {
         isTypeSupported = true;
      }
      else if (item instanceof WorkflowItemForeach) {
         isTypeSupported = true;
      }
      else if (item instanceof WorkflowItemDecisionActivity) {
         isTypeSupported = true;
      }
      if (!isTypeSupported) {
         return false;
      }

      // -- ask only if at least one in or out binding is not bound yet
      return hasWorkflowItemNoBoundParameters(item);
   }

   @SuppressWarnings("rawtypes")
   private static boolean hasWorkflowItemNoBoundParameters(WorkflowItem item) {
    // A binding counts as unbound when it has no export name and was not explicitly marked not
    // bound. The first such in-binding returns true, so out-bindings are scanned only when none is
    // found, and null or empty collections are skipped. Example: if every in-binding has an export
    // name and one out-binding has a null name without the explicit flag, the second loop returns
    // true.
    if (item.getInBinding() != null && !item.getInBinding().isEmpty()) {
       for (BindingElement binding : item.getInBinding()) {
          if (binding.getExportName() == null && !binding.isExplicitlyNotBound()) {
              return true;
          }
       }
   }
   
   if (item.getOutBinding() != null && !item.getOutBinding().isEmpty()) {
       for (BindingElement binding : item.getOutBinding()) {
           if (binding.getExportName() == null && !binding.isExplicitlyNotBound()) {
               return true;
           }
       }
   }
   return false;
}

   /**
    * Show the promote inputs dialog, or a message bar offering it.
    */
   public void enableFor(Figure figure, boolean showImmediately) {
      // The availability check runs again here, so a suppressed or fully bound figure does
      // nothing. Passing it also guarantees that the cast below is valid.
      if (!isPromoteInputsAvailable(figure)) {
         return;
      }
      
      final WorkflowItem item = ((WorkflowItemFigure) figure).getWorkflowItem();

      if (showImmediately) {
         // Foreach items get iterator-binding support in the dialog; other item types do not.
         final boolean isForeach = item instanceof WorkflowItemForeach;
         showPromoteInputsDialog(item, isForeach);
         return;
      }

      // Otherwise the offer is deferred to a message bar whose action opens the same dialog later.
      showQuickPromoteMessageBar(figure, item);
   }


   @SuppressWarnings("rawtypes")
   private void showPromoteInputsDialog(WorkflowItem item, boolean supportIteratorBinding) {
      try {
          // Must run before the dialog is created and before addNewVariables, since both read the
          // workflow through getWorkflow.
          setWorkflow(item.getWorkflow());
          // The dialog is parented to whichever window has focus, which may be null if none has.
          final Window win = FocusManager.getCurrentManager().getFocusedWindow();
          final Collection<BindingElement> itemBindings = item.getInBinding();
          final Collection<BindingElement> outBindings = item.getOutBinding();
          // The dialog works on deep copies, so cancelling leaves the item's real bindings
          // untouched.
          final Collection<BindingElement> bindingsCopy = CollectionCopyHelper.deepCopy(itemBindings);
          final Collection<BindingElement> outBindingsCopy = CollectionCopyHelper.deepCopy(outBindings);
         final PromoteInputParametersDialog promoteDialog = 
            PromoteInputParametersDialog.create(win, bindingsCopy, outBindingsCopy, getWorkflow(), supportIteratorBinding);
         final String resultDialog = promoteDialog.open();
         // Only an "ok" result commits; any other result discards the copies. New variables are
         // added before the bindings that may refer to them are applied.
         if ("ok".equals(resultDialog)) {
            addNewVariables(promoteDialog.getResultVariables());
            handleItemBindings(itemBindings, bindingsCopy, promoteDialog);
            handleItemBindings(outBindings, outBindingsCopy, promoteDialog);
         }
      } finally {
         // Runs on ok, cancel or exception, so the message bar offering the promotion is always
         // cleared and the editors show the current bindings.
         designer.closeMessageBar();
         designer.reloadEditors();
      }
   }

   /**
    * Walks the originals and the copies in step, so the copies must come from the same collection
    * in the same order; it stops at the shorter one. Copies the dialog did not return as selected
    * are reset to explicitly not bound with no export name, so a declined binding is not offered
    * again. Every original then takes its copy's state through apply, selected or not. If the
    * originals are null, nothing happens.
    */
   @SuppressWarnings("rawtypes")
   public void handleItemBindings(Collection<BindingElement> itemBindings, Collection<BindingElement> bindingsCopy,
        PromoteInputParametersDialog promoteDialog) {
        if (itemBindings == null) {
            return;
        }
        final Collection<BindingElement> selectedBindings = promoteDialog.getResultBindings();
        final Iterator<BindingElement> originalIter = itemBindings.iterator();
        final Iterator<BindingElement> copyIter = bindingsCopy.iterator();
        while (originalIter.hasNext() && copyIter.hasNext()) {
            final BindingElement copiedBinding = copyIter.next();
            final BindingElement origBinding = originalIter.next();
            // Membership follows the equals of the elements, because contains on the result
            // collection is used.
            if (!selectedBindings.contains(copiedBinding)) {
                copiedBinding.setExplicitlyNotBound(true);
                copiedBinding.setExportName(null);
            }
          origBinding.apply(copiedBinding);
      }
   }

   /**
    * Each variable is added to the workflow held by getWorkflow, so setWorkflow must already have
    * run.
    */
   private void addNewVariables(Collection<BindingVariable> vars) {
      for (BindingVariable var : vars) {
         WorkflowVariablesHelper.addBindingVariable(getWorkflow(), var);
      }
   }


   private void showQuickPromoteMessageBar(Figure figure, final WorkflowItem item) {
      // Computed now and captured by the action, so a later click opens the dialog with the same
      // iterator setting.
      final boolean isForeach = item instanceof WorkflowItemForeach;
      final AbstractAction selectPromotionsAction = new AbstractAction(_localizator.getResourceString("SELECT_WORKFLOW_INPUTS_TO_PROMOTE")) {
         @Override
         public void actionPerformed(ActionEvent e) {
            showPromoteInputsDialog(item, isForeach);
         }
      };
      // The bar is attached to the figure, and the dialog opens only if its action is clicked.
      designer.showMessageBar(figure, _localizator.getResourceString("PROMOTE_WORKFLOW_INPUTS"), selectPromotionsAction);
   }
   
   public Workflow getWorkflow() {
       return workflow;
   }


   public void setWorkflow(Workflow workflow) {
       this.workflow = workflow;
   }


   /**
    * Registers that this dialog has been closed and should never be reopened
    */
   public static void markPermanentlyClosed(Figure figure) {
      if (figure instanceof WorkflowItemFigure) {
         ((WorkflowItemFigure) figure).setData(PERMANENT_CLOSE_FLAG, Boolean.TRUE);
      }

   }
   
}

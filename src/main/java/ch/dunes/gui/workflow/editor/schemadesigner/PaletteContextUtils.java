/*
 * Resolves the workflow that a diagram figure refers to, and builds a one-entry popup menu that
 * opens a given workflow in its own view dialog. getWorkflowFormFigure handles only item figures.
 * A link item yields the workflow object attached to it, or else a workflow looked up by its
 * linked id through the owning workflow's factory. A task item yields the workflow looked up by
 * its launched id. Any other case gives null, and lookup failures are rethrown unchecked.
 */
package ch.dunes.gui.workflow.editor.schemadesigner;

import ch.dunes.gui.UIUtils;
import ch.dunes.gui.viewer.tree.ViewerViewTreeAdapter;
import ch.dunes.gui.workflow.WorkflowViewDialog;
import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.workflow.Workflow;
import ch.dunes.model.workflow.WorkflowItem;
import ch.dunes.model.workflow.WorkflowItemLink;
import ch.dunes.model.workflow.WorkflowItemTask;
import ch.dunes.util.Localizator;
import ch.dunes.util.StringUtil;
import ch.dunes.vso.app.views.PackageViewerView;

import com.vmware.o11n.workflow.schemadesigner.figures.Figure;
import com.vmware.o11n.workflow.schemadesigner.figures.WorkflowItemFigure;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JPopupMenu;

public class PaletteContextUtils {

	      /**
	       * Supplies the localized menu label, loaded through the class loader of
	       * PackageViewerView.
	       */
	      private static Localizator _localizator = new Localizator(
	         PackageViewerView.class.getClassLoader(),
	         "ch/dunes/vso/app/resources/VSO"); //$NON-NLS-1$
	
	      /**
	       * Returns null for non-item figures, for items of other types, for blank ids and when
	       * the item has no owning workflow. A link that already holds its workflow object skips
	       * the factory lookup entirely.
	       */
	      public static Workflow getWorkflowFormFigure(Figure figure){
	 if (figure instanceof WorkflowItemFigure == false){
	  return null;
	 }
	
	 WorkflowItem workflowItem = ((WorkflowItemFigure)figure).getWorkflowItem();
	
	 if (workflowItem instanceof WorkflowItemLink){
	  if (((WorkflowItemLink) workflowItem).getLinkedWorkflow() != null){
	   return ((WorkflowItemLink) workflowItem).getLinkedWorkflow();
	  }
	
	  // The id lookup is only the fallback when no workflow object is attached; a blank id falls
	  // through to the final null.
	  if (!StringUtil.isBlank(((WorkflowItemLink) workflowItem).getLinkedWorkflowId())){
	   String workflowId = ((WorkflowItemLink) workflowItem).getLinkedWorkflowId();
	
	   try {
	 // The factory is reached through the owning workflow, so without one no lookup is possible
	 // and null is returned instead of dereferencing it.
	 if (workflowItem.getWorkflow() == null){
	             return null;
	    }
	
	    // A ClassCastException from this cast is caught below and wrapped the same way as a lookup
	    // failure.
	    IVSOFactoryClient myFactory = (IVSOFactoryClient) (workflowItem.getWorkflow().getFactory());
	    return myFactory.getWorkflowForId(workflowId);
	
	   } catch(Exception e){
	    // Any exception from the lookup becomes unchecked with its cause kept, so callers need no
	    // throws clause.
	    throw new RuntimeException(e);
	   }
	  }
	 } else if (workflowItem instanceof WorkflowItemTask){
	
	  // A task carries no workflow object, only the id of the workflow it launches, so the factory
	  // lookup is the only route here.
	  String workflowId = ((WorkflowItemTask) workflowItem).getLaunchedWorkflowId();
	  if (!StringUtil.isBlank(workflowId)){
	   try {
	 if (workflowItem.getWorkflow() == null){
	             return null;
	    }
	
	    IVSOFactoryClient myFactory = (IVSOFactoryClient) (workflowItem.getWorkflow().getFactory());
	    return myFactory.getWorkflowForId(workflowId);
	   } catch(Exception e){
	    throw new RuntimeException(e);
	   }
	  }
	 }
	
	 return null;
	}
      
      /**
       * The menu holds a single open action. Each click creates a new dialog showing source, and
       * listener may be null.
       */
      public static JPopupMenu createWorkflowContextMenu(final Workflow source,
                final WorkflowDialogListener listener) {
         final JPopupMenu popupMenu = UIUtils.getContextualMenu();
         
         
         popupMenu.add(UIUtils.getMenuItem(new AbstractAction() {
             
             private static final long serialVersionUID = 1L;

             {
                putValue(NAME, _localizator.getResourceString("OPEN_ACTION")); //$NON-NLS-1$
             }
             
             public void actionPerformed(ActionEvent e) {
                final WorkflowViewDialog dialog = new WorkflowViewDialog();
                dialog.setWorkflow(source);
                // Lets the platform choose where each new dialog appears.
                dialog.setLocationByPlatform(true);
                // -- notify listener
                if (listener != null){
                   listener.dialogCreated(dialog);
                }
                dialog.setVisible(true);
             }
          }, UIUtils.getIconImage(ViewerViewTreeAdapter.class, "/ch/dunes/gui/graphics/buttons/open_in_new_window.png"))); //$NON-NLS-1$
         
         return popupMenu;
      }
}

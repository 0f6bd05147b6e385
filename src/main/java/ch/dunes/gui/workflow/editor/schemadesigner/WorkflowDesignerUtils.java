/*
 * Resolves the workflow behind a schema figure and builds the popup menu that opens a workflow in
 * a view dialog. For a link item the linked workflow comes straight from the item; for a task item
 * the launched workflow id is looked up through the factory of the item's own workflow. The menu's
 * single action creates the dialog, hands it to an optional WorkflowDialogListener and only then
 * makes it visible.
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

public class WorkflowDesignerUtils {
    /**
     * Resource bundle for menu labels, loaded with the class loader of PackageViewerView and
     * shared by every menu this class builds.
     */
    private static Localizator _localizator = new Localizator(PackageViewerView.class.getClassLoader(),
            "ch/dunes/vso/app/resources/VSO");

    public WorkflowDesignerUtils() {
        super();
    }

    /**
     * Returns null for figures that are not workflow items, for items that are neither links nor
     * tasks, and for tasks with a blank launched workflow id; lookup failures are rethrown
     * unchecked.
     */
    public static Workflow getWorkflowFormFigure(Figure figure) {
        if (!(figure instanceof WorkflowItemFigure)) {
            return null;
        }
        WorkflowItem item = ((WorkflowItemFigure)figure).getWorkflowItem();
        if (item instanceof WorkflowItemLink) {
            return ((WorkflowItemLink)item).getLinkedWorkflow();
        }
        else if (item instanceof WorkflowItemTask) {
            String workflowId = ((WorkflowItemTask)item).getLaunchedWorkflowId();
            if(!StringUtil.isBlank(workflowId)) {
                try {
                    return ((IVSOFactoryClient)item.getWorkflow().getFactory()).getWorkflowForId(workflowId);
                }
                catch (Exception ex) {
                    throw new RuntimeException(ex);
                }
            }
        }
        return null;
    }

    public static JPopupMenu createWorkflowContextMenu(final Workflow source, final WorkflowDialogListener listener) {
        JPopupMenu popupMenu = UIUtils.getContextualMenu();
        popupMenu.add(UIUtils.getMenuItem(new AbstractAction() {
            private static final long serialVersionUID = 1L;

            {
                // The label is read each time an action is constructed, so every new menu gets the
                // localized OPEN_ACTION text.
                putValue(NAME, _localizator.getResourceString("OPEN_ACTION"));
            }

            public void actionPerformed(ActionEvent e) {
                WorkflowViewDialog dialog = new WorkflowViewDialog();
                dialog.setWorkflow(source);
                dialog.setLocationByPlatform(true);
                if (listener!=null) {
                    listener.dialogCreated(dialog);
                }
                dialog.setVisible(true);
            }
        },
                UIUtils.getIconImage(ViewerViewTreeAdapter.class, "/ch/dunes/gui/graphics/buttons/open_in_new_window.png")));
        return popupMenu;
    }
}

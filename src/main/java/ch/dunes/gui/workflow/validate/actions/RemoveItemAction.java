/*
 * Quick fix that removes one workflow item and returns EXECUTION_RESULT_REVALIDATE. With an editor
 * panel open, the removal goes through the panel's figure handler. Without a panel, the item is
 * removed from the workflow model directly.
 */
package ch.dunes.gui.workflow.validate.actions;

import ch.dunes.gui.workflow.editor.IWorkflowItemEditorTool;
import ch.dunes.gui.workflow.validate.QuickFixAction;
import ch.dunes.gui.workflow.validate.QuickFixException;
import ch.dunes.model.workflow.Workflow;
import ch.dunes.model.workflow.WorkflowItem;

import java.awt.event.ActionEvent;

public class RemoveItemAction extends QuickFixAction {

	public RemoveItemAction(
		IWorkflowItemEditorTool workflowEditorPanel,
		Workflow workflow, WorkflowItem item) {
		super("cmd.item.delete", workflowEditorPanel, workflow, item);
	}

	/* (non-Javadoc)
	 * @see ch.dunes.gui.workflow.validate.QuickFixAction#execute(java.awt.event.ActionEvent)
	 */
	@Override
	public int execute(ActionEvent e) throws QuickFixException {
		if (getWorkflowEditorPanel() != null) {
			// The panel's figure handler is used here instead of the workflow method used when no
			// panel exists.
			getWorkflowEditorPanel().getFigureActionHandler().removeFigure(getWorkflowItem());
		} else {
			getWorkflow().removeWorkflowItem(getWorkflowItem());
		}
		return EXECUTION_RESULT_REVALIDATE;
	}

}

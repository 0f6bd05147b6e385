/*
 * Quick fix that takes the user to the script of the item that raised the problem. It asks the
 * editor panel to select the item by name together with "script". It returns
 * EXECUTION_RESULT_DISPOSE only when the panel reports success. Without a panel, or when selection
 * fails, it returns EXECUTION_RESULT_NOTHING.
 */
package ch.dunes.gui.workflow.validate.actions;

import ch.dunes.gui.workflow.editor.IWorkflowItemEditorTool;
import ch.dunes.gui.workflow.validate.QuickFixAction;
import ch.dunes.gui.workflow.validate.QuickFixException;
import ch.dunes.model.workflow.Workflow;
import ch.dunes.model.workflow.WorkflowItem;

import java.awt.event.ActionEvent;

public class EditWorkflowItemScriptAction extends QuickFixAction {

    private int position;

    public EditWorkflowItemScriptAction(
            IWorkflowItemEditorTool workflowEditorPanel, Workflow workflow,
            WorkflowItem item, int pos) {
        super("cmd.item.script.edit", workflowEditorPanel, workflow, item);
        position = pos;
    }

    @Override
    public int execute(ActionEvent e) throws QuickFixException {
        if (getWorkflowEditorPanel() != null) {
            // The item is found by its name, so the lookup relies on that name matching an item
            // known to the panel.
            if (getWorkflowEditorPanel().setSelectedItem(
                    getWorkflowItem().getName(), "script"))
                return EXECUTION_RESULT_DISPOSE;
        }
        return EXECUTION_RESULT_NOTHING;
    }
}

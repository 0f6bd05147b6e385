/*
 * Quick fix that deletes one attribute from the workflow's attribute collection and returns
 * EXECUTION_RESULT_REMOVE. When an editor panel is open, it refreshes the panel's tables after the
 * removal.
 */
package ch.dunes.gui.workflow.validate.actions;

import ch.dunes.gui.workflow.editor.IWorkflowItemEditorTool;
import ch.dunes.gui.workflow.validate.QuickFixAction;
import ch.dunes.gui.workflow.validate.QuickFixException;
import ch.dunes.model.Attribute;
import ch.dunes.model.workflow.Workflow;

import java.awt.event.ActionEvent;

public class RemoveAttributeAction extends QuickFixAction {
    private Attribute attribute;

    public RemoveAttributeAction(IWorkflowItemEditorTool workflowEditorPanel,
            Workflow workflow, Attribute attribute) {
        super("cmd.attribute.delete", workflowEditorPanel, workflow, null);
        this.attribute = attribute;
    }

    @Override
    public int execute(ActionEvent e) throws QuickFixException {
        // Collection.remove leaves the collection unchanged if the attribute is not in it, so this
        // call does not fail on a missing attribute.
        getWorkflow().getAttributes().remove(attribute);
        if (getWorkflowEditorPanel() != null)
            getWorkflowEditorPanel().refreshTables();
        return EXECUTION_RESULT_REMOVE;
    }
}

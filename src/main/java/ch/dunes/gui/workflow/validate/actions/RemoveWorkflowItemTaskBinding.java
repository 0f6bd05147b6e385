/*
 * Quick fix that removes one named input parameter from a task item. The work is done by
 * LaunchWorkflowFigureCreatorHelper.removeInputParameter. The fix then returns
 * EXECUTION_RESULT_REVALIDATE.
 */
package ch.dunes.gui.workflow.validate.actions;

import ch.dunes.gui.workflow.editor.IWorkflowItemEditorTool;
import ch.dunes.gui.workflow.editor.plugin.LaunchWorkflowFigureCreatorHelper;
import ch.dunes.gui.workflow.validate.QuickFixAction;
import ch.dunes.gui.workflow.validate.QuickFixException;
import ch.dunes.model.workflow.Workflow;
import ch.dunes.model.workflow.WorkflowItemTask;

import java.awt.event.ActionEvent;

public class RemoveWorkflowItemTaskBinding extends QuickFixAction {
    
    private String parameterName;
    
    public RemoveWorkflowItemTaskBinding(
        IWorkflowItemEditorTool workflowEditorPanel,
        Workflow workflow,WorkflowItemTask item, String name) {
        // The constructor accepts only a WorkflowItemTask, which is what makes the cast in execute
        // hold.
        super("cmd.binding.remove", workflowEditorPanel, workflow, item);
        this.parameterName=name;
    }

    @Override
    public int execute(ActionEvent e) throws QuickFixException {
        // The item kept by the base class is cast back to WorkflowItemTask before being handed to
        // the helper with the parameter name.
        LaunchWorkflowFigureCreatorHelper.removeInputParameter(
            (WorkflowItemTask) getWorkflowItem(),parameterName);
        return EXECUTION_RESULT_REVALIDATE;
    }

}

/*
 * Quick fix that drops a script module parameter from the workflow. It removes the parameter from
 * both the input and the output parameter collections. When an editor panel is open, it refreshes
 * the panel's tables. It returns EXECUTION_RESULT_REMOVE.
 */
package ch.dunes.gui.workflow.validate.actions;

import ch.dunes.gui.workflow.editor.IWorkflowItemEditorTool;
import ch.dunes.gui.workflow.validate.QuickFixAction;
import ch.dunes.gui.workflow.validate.QuickFixException;
import ch.dunes.model.dunes.ScriptModuleParameter;
import ch.dunes.model.workflow.Workflow;

import java.awt.event.ActionEvent;

public class RemoveParameterAction extends QuickFixAction {
	
private ScriptModuleParameter smp;

    public RemoveParameterAction(IWorkflowItemEditorTool workflowEditorPanel,
            Workflow workflow, ScriptModuleParameter smp) {
        super("cmd.parameter.delete", workflowEditorPanel, workflow, null);
        this.smp=smp;
        
    }

    /* (non-Javadoc)
     * @see ch.dunes.gui.workflow.validate.QuickFixAction#execute(java.awt.event.ActionEvent)
     */
    @Override
    public int execute(ActionEvent e) throws QuickFixException {
        getWorkflow().getParameters().remove(smp);
        // Both removals always run; removing from a collection that lacks the parameter changes
        // nothing, so the caller need not say which list holds it.
        getWorkflow().getOutParameters().remove(smp);
        if (getWorkflowEditorPanel() != null) 
            getWorkflowEditorPanel().refreshTables();
        return EXECUTION_RESULT_REMOVE;
    }

}

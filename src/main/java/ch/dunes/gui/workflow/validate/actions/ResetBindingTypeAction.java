/*
 * Quick fix that sets the type of one binding element to a type fixed at construction, with no
 * prompt to the user. The element is changed in place and the fix returns EXECUTION_RESULT_REMOVE.
 */
package ch.dunes.gui.workflow.validate.actions;

import ch.dunes.gui.workflow.editor.IWorkflowItemEditorTool;
import ch.dunes.gui.workflow.validate.QuickFixAction;
import ch.dunes.gui.workflow.validate.QuickFixException;
import ch.dunes.model.workflow.BindingElement;
import ch.dunes.model.workflow.Workflow;
import ch.dunes.model.workflow.WorkflowItem;

import java.awt.event.ActionEvent;

public class ResetBindingTypeAction extends QuickFixAction {
    
    private BindingElement bindingElement;
    /**
     * Replacement type chosen by whoever builds the fix, not by the user.
     */
    private String type;

    public ResetBindingTypeAction(IWorkflowItemEditorTool workflowEditorPanel,
            Workflow workflow,WorkflowItem item, BindingElement be, String newType) {
        super("cmd.binding.reset", workflowEditorPanel, workflow, item);
        bindingElement=be;
        this.type=newType;
    }

    @Override
    public int execute(ActionEvent action) throws QuickFixException {
        // The element is changed directly; the workflow item passed to the constructor is not read
        // in execute.
        bindingElement.setType(type);
        return EXECUTION_RESULT_REMOVE;
    }

}

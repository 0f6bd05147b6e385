/*
 * Quick fix that adds a missing parameter binding to a workflow item and then lets the user bind
 * it to a workflow variable. The new element is added to the item's input or output bindings
 * first. It is then handed to a nested BindVariableAction whose direction string ("in" or "out")
 * matches, so the map editor opens with the matching direction and title.
 */
package ch.dunes.gui.workflow.validate.actions;

import ch.dunes.gui.workflow.editor.IWorkflowItemEditorTool;
import ch.dunes.gui.workflow.validate.QuickFixAction;
import ch.dunes.gui.workflow.validate.QuickFixException;
import ch.dunes.model.workflow.BindingElement;
import ch.dunes.model.workflow.Workflow;
import ch.dunes.model.workflow.WorkflowItem;

import java.awt.event.ActionEvent;

public class AddBindingAction extends QuickFixAction {

    private String parameterName;

    private String parameterType;

    private boolean isInput;

    public AddBindingAction(IWorkflowItemEditorTool workflowEditorPanel,
            Workflow workflow, WorkflowItem item,
            String parameterName, String parameterType, boolean isInput) {
        super("cmd.binding.add", workflowEditorPanel, workflow, item); //$NON-NLS-1$

        this.parameterName = parameterName;
        this.parameterType = parameterType;
        this.isInput = isInput;

    }

    @Override
    public int execute(ActionEvent e) throws QuickFixException {
        BindingElement be = new BindingElement(parameterName, null, parameterType);
        int ret = 0;

        // The binding stays on the item whatever the nested action returns. For example, with no
        // editor panel the nested action returns EXECUTION_RESULT_NOTHING, yet this method still
        // reports EXECUTION_RESULT_REVALIDATE.
        if (isInput) {
            getWorkflowItem().addInBinding(be);

            BindVariableAction nested = new BindVariableAction(getWorkflowEditorPanel(),
                    getWorkflow(),
                    getWorkflowItem(),
                    be, "in");

            ret = nested.execute(e);
        } else {
            getWorkflowItem().addOutBinding(be);

            BindVariableAction nested = new BindVariableAction(getWorkflowEditorPanel(),
                    getWorkflow(),
                    getWorkflowItem(),
                    be,
                    "out");

            ret = nested.execute(e);
        }

        return EXECUTION_RESULT_REVALIDATE;
    }
}

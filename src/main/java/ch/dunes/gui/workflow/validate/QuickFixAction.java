/*
 * Base type for fixes attached to validation results. It holds the fix title, the workflow, the
 * item and the editor tool, and subclasses implement execute, which returns a flag telling the
 * caller what to do next. isEnabled allows a fix only when an editor tool is present and editable.
 */
package ch.dunes.gui.workflow.validate;

import ch.dunes.gui.workflow.editor.IWorkflowItemEditorTool;
import ch.dunes.model.workflow.Workflow;
import ch.dunes.model.workflow.WorkflowItem;

import java.awt.event.ActionEvent;

public abstract class QuickFixAction {

    /**
     * Result flags returned by execute. NOTHING (0) asks the caller for no follow-up.
     */
    public static final int EXECUTION_RESULT_NOTHING = 0;

    public static final int EXECUTION_RESULT_REMOVE = 1;

    public static final int EXECUTION_RESULT_DISPOSE = 2;

    public static final int EXECUTION_RESULT_REVALIDATE = 4;

    private IWorkflowItemEditorTool editionCallback;

    private Workflow workflow;

    private WorkflowItem workflowItem;

    private String fixTitle;

    public QuickFixAction(String name, IWorkflowItemEditorTool editionCallback, Workflow workflow, WorkflowItem item) {
        this.fixTitle = name;
        this.editionCallback = editionCallback;
        this.workflow = workflow;
        this.workflowItem = item;
    }

    public Workflow getWorkflow() {
        return workflow;
    }

    public IWorkflowItemEditorTool getWorkflowEditorPanel() {
        return editionCallback;
    }

    public WorkflowItem getWorkflowItem() {
        return workflowItem;
    }

    public String getFixTitle() {
        return fixTitle;
    }

    /**
     * Execute the action. Could throw QuickFixException if a problem appears during process.
     * 
     * @param actionEvent
     * @return execution result flag (one of QuickFixAction.EXECUTION_RESULT_*)
     * @throws QuickFixException
     */
    public abstract int execute(ActionEvent actionEvent) throws QuickFixException;

    /**
     * Return flag which allows action.
     */
    public boolean isEnabled() {
        // With no editor tool the fix is always disabled. Otherwise it follows the tool's editable
        // state.
        if (editionCallback == null)
            return false;

        return editionCallback.isEditable();
    }

}

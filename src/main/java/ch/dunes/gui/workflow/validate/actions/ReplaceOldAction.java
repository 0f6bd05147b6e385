/*
 * Quick fix that rewrites one spot in a runnable item's script. The six characters starting at the
 * given position are replaced with System.getModule("<moduleName>"); six is the length of
 * "Action". It returns EXECUTION_RESULT_REVALIDATE for a runnable item. Any other item is left
 * alone and gets EXECUTION_RESULT_NOTHING.
 */
package ch.dunes.gui.workflow.validate.actions;

import ch.dunes.gui.workflow.editor.IWorkflowItemEditorTool;
import ch.dunes.gui.workflow.validate.QuickFixAction;
import ch.dunes.gui.workflow.validate.QuickFixException;
import ch.dunes.model.workflow.Workflow;
import ch.dunes.model.workflow.WorkflowItem;
import ch.dunes.model.workflow.WorkflowItemRunnable;

import java.awt.event.ActionEvent;

public class ReplaceOldAction extends QuickFixAction {
    
    /**
     * Offset into the script content where the six characters to replace begin.
     */
    private int position;
    private String moduleName;

    public ReplaceOldAction(IWorkflowItemEditorTool workflowEditorPanel,
            Workflow workflow,WorkflowItem item, int pos, String moduleName) {
        super("cmd.action.replace", workflowEditorPanel, workflow, item);
        position=pos;
        this.moduleName=moduleName;
    }

    @Override
    public int execute(ActionEvent action) throws QuickFixException {
        if(getWorkflowItem() instanceof WorkflowItemRunnable) {
            WorkflowItemRunnable wir=(WorkflowItemRunnable)getWorkflowItem();
            StringBuffer buffer=new StringBuffer(wir.getScriptContent());
            String s="System.getModule(\""+moduleName+"\")";
            // Example: with script "x = Action.foo()", position 4 and moduleName "m", the result
            // is x = System.getModule("m").foo(); a position beyond the script length makes
            // StringBuffer.replace throw.
            buffer.replace(position, position+"Action".length(), s);
            wir.setScriptContent(buffer.toString());
            // The script is written back before the tables are refreshed, so the panel shows the
            // new content.
            if (getWorkflowEditorPanel() != null)
                getWorkflowEditorPanel().refreshTables();
            return EXECUTION_RESULT_REVALIDATE;
        }
        return EXECUTION_RESULT_NOTHING;
    }

}

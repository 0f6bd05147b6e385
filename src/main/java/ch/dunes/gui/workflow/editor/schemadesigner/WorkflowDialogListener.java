/*
 * Callback that receives each workflow view dialog before it is shown.
 */
package ch.dunes.gui.workflow.editor.schemadesigner;

import ch.dunes.gui.workflow.WorkflowViewDialog;

public interface WorkflowDialogListener {
    void dialogCreated(WorkflowViewDialog dialog);
}

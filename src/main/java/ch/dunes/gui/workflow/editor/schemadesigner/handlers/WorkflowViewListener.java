/*
 * Callback that receives each workflow view dialog before it is shown.
 */
package ch.dunes.gui.workflow.editor.schemadesigner.handlers;

import ch.dunes.gui.workflow.WorkflowViewDialog;

public interface WorkflowViewListener {
	public void dialogCreated(WorkflowViewDialog dialog);
}

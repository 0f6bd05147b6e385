/*
 * Swing action that opens a view dialog for the held workflow. Each registered listener gets the
 * dialog after the workflow is set but before it becomes visible, so listeners can adjust it
 * first.
 */
package ch.dunes.gui.workflow.editor.schemadesigner.handlers;

import ch.dunes.gui.workflow.WorkflowViewDialog;
import ch.dunes.model.workflow.Workflow;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;

public class OpenAction extends AbstractAction {

	private static final long serialVersionUID = 1L;

	private Workflow workflow;

	/**
	 * Listeners are called in the order they were added; duplicates are allowed, and remove drops
	 * only the first match.
	 */
	private List<WorkflowViewListener> listeners = new ArrayList<WorkflowViewListener>();

	@Override
	public void actionPerformed(ActionEvent e) {
		WorkflowViewDialog dialog = new WorkflowViewDialog();
		dialog.setWorkflow(workflow);
		dialog.setLocationByPlatform(true);
		// Listeners run before setVisible, so changes they make are in place when the dialog
		// appears.
		fireDialogCreated(dialog);
		dialog.setVisible(true);
	}

	public void addWorkflowViewListener(WorkflowViewListener listener) {
		listeners.add(listener);
	}

	public void removeWorkflowViewListener(WorkflowViewListener listener) {
		listeners.remove(listener);
	}


	private void fireDialogCreated(WorkflowViewDialog dialog) {
		for(WorkflowViewListener listener: listeners) {
			listener.dialogCreated(dialog);
		}
	}

	public Workflow getWorkflow() {
		return workflow;
	}

	public void setWorkflow(Workflow workflow) {
		this.workflow = workflow;
	}

}

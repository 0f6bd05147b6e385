package com.vmware.o11n.workflow.schemadesigner.figures;

import ch.dunes.model.workflow.WorkflowNote;

/**
 * Figure of a note of the workflow schema.
 */
public class WorkflowNoteFigure extends NoteFigure {
	private static final long serialVersionUID = 1L;

	private WorkflowNote workflowNote;

	public WorkflowNoteFigure(WorkflowNote workflowNote) {
		// Default note size 160 by 80, larger than the 50 by 50 item icons.
		super(160, 80);
		this.workflowNote = workflowNote;
	}

	public WorkflowNote getWorkflowNote() {
		return workflowNote;
	}

	/**
	 * The copy holds a new note with the same text, colour and size.
	 */
	@Override
	public WorkflowNoteFigure clone() {
		WorkflowNoteFigure copy = (WorkflowNoteFigure) super.clone();
		// A fresh note rather than a shared one, so editing the copy leaves the original alone.
		WorkflowNote note = new WorkflowNote();
		note.setText(workflowNote.getText());
		note.setItemColor(workflowNote.getItemColor());
		note.setSize(workflowNote.getWidth(), workflowNote.getHeight());
		copy.workflowNote = note;
		return copy;
	}

	@Override
	public String toString() {
		// Null text shows as an empty label.
		return workflowNote.getText() == null ? "" : workflowNote.getText();
	}
}

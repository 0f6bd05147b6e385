package ch.dunes.model.workflow;

import ch.dunes.model.presentation.ParameterPresentation;

/**
 * An item where the run waits for a user to give values: its out bindings are the values asked
 * for, presented as its presentation says.
 */
public class WorkflowItemInput extends WorkflowItem {

	private static final long serialVersionUID = 1L;

	private ParameterPresentation presentation;

	public ParameterPresentation getPresentation() {
		return presentation;
	}

	public void setPresentation(ParameterPresentation presentation) {
		this.presentation = presentation;
	}

	/**
	 * Brings the presentation in line with the out bindings, creating it when missing.
	 */
	public void synchronizePresentation() {
		if (presentation == null) {
			// The presentation is created on first use, so an item read without one can still be
			// synchronized.
			presentation = new ParameterPresentation();
		}
		// Call this again after each change to the out bindings.
		presentation.synchronizeWithParameterList(getOutBinding());
	}
}

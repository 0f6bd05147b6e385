package ch.dunes.model.workflow;

/**
 * An item where the run waits until the date given by its in binding.
 */
public class WorkflowItemWaitingTimer extends WorkflowItemWaiting {

	/**
	 * This class adds no fields of its own.
	 */
	private static final long serialVersionUID = 1L;
}

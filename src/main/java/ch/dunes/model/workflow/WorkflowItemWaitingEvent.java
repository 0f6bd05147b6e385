package ch.dunes.model.workflow;

/**
 * An item where the run waits for an event (a trigger given by its in bindings).
 */
public class WorkflowItemWaitingEvent extends WorkflowItemWaiting {

	/**
	 * This class adds no fields of its own.
	 */
	private static final long serialVersionUID = 1L;
}

package ch.dunes.model.workflow;

/**
 * A decision written as a script that returns a boolean.
 */
public class WorkflowItemCustomCondition extends WorkflowItemCondition {

	/**
	 * This class adds no state; the decision is the script held by WorkflowItemRunnable.
	 */
	private static final long serialVersionUID = 1L;
}

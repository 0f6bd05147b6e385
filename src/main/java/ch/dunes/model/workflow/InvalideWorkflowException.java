/*
 * Checked exception whose only content is a reason message, passed to the superclass.
 */
package ch.dunes.model.workflow;

public class InvalideWorkflowException extends Exception {

	private static final long serialVersionUID = 1L;

	public InvalideWorkflowException(String reason) {
		super(reason);
	}
}

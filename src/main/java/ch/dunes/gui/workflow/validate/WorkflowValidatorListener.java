package ch.dunes.gui.workflow.validate;

import java.util.List;

/**
 * A workflow validator listener. Receives workflow validation events.
 */
public interface WorkflowValidatorListener {

	/**
	 * This event is fired when the validation starts.
	 * @param vv The workflow validator.
	 */
	public void startValidation(WorkflowValidator vv);

	/**
	 * This event is fired when the validation is ended.
	 * @param vv The workflow validator.
	 * @param validationElements The list of elements that had errors or
	 * warnings.
	 */
	public void endValidation(WorkflowValidator vv,
	    List<ValidationElement> validationElements);

	/**
	 * Called when a rule starts.
	 * @param vv The workflow validator.
	 * @param ruleName The name of the rule to execute.
	 */
	public void ruleStarted(WorkflowValidator vv, String ruleName);

	/**
	 * Called when a rule is finished.
	 * @param vv The workflow validator.
	 * @param addedElements The elements that were added by the rule.
	 * @param percentDone The percentage of rules executed for the current
	 * workflow validation.
	 */
	public void ruleEnded(WorkflowValidator vv, double percentDone,
	    List<ValidationElement> addedElements);
}

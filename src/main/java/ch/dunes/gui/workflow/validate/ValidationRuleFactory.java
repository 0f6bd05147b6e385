/*
 * Creates the rule processes; ValidationPanel hands this factory to WorkflowValidator.
 */
package ch.dunes.gui.workflow.validate;

import java.util.List;

public interface ValidationRuleFactory
{
	public List<ValidationRuleProcess> createRules();
}

/*
 * Each createRules call builds a new list, adding each rule group only when its boolean preference
 * is set. The constants below are the preference keys. CHECK_WORKFLOW_PARAMETERS switches on two
 * rules together, so seven keys govern eight rules. When no default application exists, all eight
 * rules are returned.
 */
package ch.dunes.gui.workflow.validate;

import ch.dunes.gui.application.Application;
import ch.dunes.gui.workflow.validate.rules.WRActionChange;
import ch.dunes.gui.workflow.validate.rules.WRCheckAttribute;
import ch.dunes.gui.workflow.validate.rules.WRCheckBindings;
import ch.dunes.gui.workflow.validate.rules.WRCheckScript;
import ch.dunes.gui.workflow.validate.rules.WRCheckUknownType;
import ch.dunes.gui.workflow.validate.rules.WRFinishedWorkflow;
import ch.dunes.gui.workflow.validate.rules.WRLinkedItems;
import ch.dunes.gui.workflow.validate.rules.WRUnusedParameters;

import java.util.ArrayList;
import java.util.List;

/**
 * Creates the standard validation rules, filtered by the application preferences.
 * 
 */
public class StandardValidationRuleFactory implements ValidationRuleFactory {

	// GUI keys for this preferences
	public static final String CHECK_WORKFLOW_OLD_STYLE_ACTION = "CHECK_WORKFLOW_OLD_STYLE_ACTION";
	public static final String CHECK_WORKFLOW_PARAMETERS = "CHECK_WORKFLOW_PARAMETERS";
	public static final String CHECK_WORKFLOW_ENDS = "CHECK_WORKFLOW_ENDS";
	public static final String CHECK_UNUSED_PARAMETERS_ATTRIBUTES = "CHECK_UNUSED_PARAMETERS_ATTRIBUTES";
	public static final String CHECK_WORKFLOW_ITEMS_BINDINGS = "CHECK_WORKFLOW_ITEMS_BINDINGS";
	public static final String CHECK_ERROR_IN_SCRIPTS = "CHECK_ERROR_IN_SCRIPTS";
	public static final String CHECK_UNREACHABLE_WORKFLOW_ITEM = "CHECK_UNREACHABLE_WORKFLOW_ITEM";

	public List<ValidationRuleProcess> createRules() {
		List<ValidationRuleProcess> rules = new ArrayList<ValidationRuleProcess>();

		// The application is looked up on every call, so each new list reflects the current
		// preferences.
		Application app = Application.getDefaultApplication();
		// Without an application every rule is added, otherwise the preferences decide
		boolean addAnyway = (app == null);

		// The addAnyway check short-circuits, so getBooleanPreference is never called when app is
		// null.
		if (addAnyway || app.getBooleanPreference(CHECK_UNREACHABLE_WORKFLOW_ITEM))
			rules.add(new WRLinkedItems());

		if (addAnyway || app.getBooleanPreference(CHECK_ERROR_IN_SCRIPTS))
			rules.add(new WRCheckScript());

		if (addAnyway || app.getBooleanPreference(CHECK_WORKFLOW_ITEMS_BINDINGS))
			rules.add(new WRCheckBindings());

		if (addAnyway || app.getBooleanPreference(CHECK_UNUSED_PARAMETERS_ATTRIBUTES))
			rules.add(new WRUnusedParameters());

		if (addAnyway || app.getBooleanPreference(CHECK_WORKFLOW_ENDS))
			rules.add(new WRFinishedWorkflow());

		// A single preference adds two rules, the unknown-type check and then the attribute check.
		if (addAnyway || app.getBooleanPreference(CHECK_WORKFLOW_PARAMETERS)) {
			rules.add(new WRCheckUknownType());
			rules.add(new WRCheckAttribute());
		}

		if (addAnyway || app.getBooleanPreference(CHECK_WORKFLOW_OLD_STYLE_ACTION))
			rules.add(new WRActionChange());

		// List order follows the if order. With every preference on, the list begins with
		// WRLinkedItems and ends with WRActionChange.
		return rules;
	}
}

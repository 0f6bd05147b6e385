/*
 * Builds a new list holding only the workflow localization rule each time createRules is called.
 */
package ch.dunes.gui.workflow.validate;

import ch.dunes.gui.workflow.validate.rules.WRWorkflowLocalization;

import java.util.ArrayList;
import java.util.List;

public class LocalizationValidationRuleFactory implements ValidationRuleFactory {
    public List<ValidationRuleProcess> createRules() {
        List<ValidationRuleProcess> rules = new ArrayList<ValidationRuleProcess>();
        rules.add(new WRWorkflowLocalization());
        return rules;
    }
}

/*
 * Reports localization resource problems for the workflow as validation errors. validate() gets a
 * localization provider for the current factory client and asks it to validate the resources of
 * the workflow's id. Each problem it returns becomes one error, whose location text is the
 * resource name and locale joined by a colon.
 */
package ch.dunes.gui.workflow.validate.rules;

import ch.dunes.gui.workflow.validate.ValidationElement;
import ch.dunes.gui.workflow.validate.ValidationRuleProcess;
import ch.dunes.model.workflow.InvalideWorkflowException;

import com.vmware.o11n.localization.LocalizationProvider;
import com.vmware.o11n.localization.LocalizationProviderFactory;
import com.vmware.o11n.localization.error.LocalizationValidationProblem;

import java.util.Collection;
import java.util.Vector;

public class WRWorkflowLocalization extends ValidationRuleProcess
{
    /* ************************************************************************************** */
    /* Protected Implementation */
    /* ************************************************************************************** */

    @Override
    protected Collection<ValidationElement> validate() throws InvalideWorkflowException
    {
        Vector<ValidationElement> errors = new Vector<ValidationElement>();

        // A provider is looked up on every validation run; it is not kept between runs.
        LocalizationProvider localizationProvider =
            LocalizationProviderFactory.getLocalizationProvider(getFactoryClient());

        Collection<LocalizationValidationProblem> validateResources =
            localizationProvider.validateResources(getWorkflow().getId());
        for (LocalizationValidationProblem validationProblem : validateResources)
        {
            // No quick fix is offered; a problem in resource "messages" for locale "fr" is located
            // as "messages:fr".
            addError(errors,
                     validationProblem.getShortDescription(),
                     validationProblem.getDescription(),
                     validationProblem.getResourceName() + ":" + validationProblem.getLocale(),
                     null);
        }

        return errors;
    }

    @Override
    public String getRuleName()
    {
        // The rule name is a fixed English string, not read from resources as it is in
        // WRLinkedItems.
        return "Workflow Localization";
    }

}

/*
 * Finds the elements of a form that depend on one parameter by building a fresh dependency map of
 * the whole form on each call and reading that parameter's entries from it.
 */
package ch.dunes.model.presentation;

import java.util.ArrayList;
import java.util.List;

public class PresentationHelper {

    private PresentationHelper() {
    }

    /**
     * The elements of the form depending on the parameter: through their expressions, and through
     * their descriptions too when asked.
     */
    public static List<PresentationElement> findAllPresentationElementsUsingParameter(Presentation presentation,
            String parameterName, boolean withDescriptions) {
        // The map is built anew here rather than read from a ParameterPresentation's stored one,
        // so it reflects the form as it is now.
        PresentationDependencies dependencies = PresentationDependencies.createValueDependencies(presentation);
        List<PresentationElement> result = new ArrayList<PresentationElement>();
        // The map gives null for names nothing refers to, so each list is checked first; an
        // element using the parameter both ways is listed twice.
        if (dependencies.getDependenciesForParameterName(parameterName) != null) {
            result.addAll(dependencies.getDependenciesForParameterName(parameterName));
        }
        if (withDescriptions && dependencies.getDescriptionDependenciesForParameterName(parameterName) != null) {
            result.addAll(dependencies.getDescriptionDependenciesForParameterName(parameterName));
        }
        return result;
    }
}

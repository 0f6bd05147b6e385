package ch.dunes.model.presentation;

/**
 * A value given for a parameter of an input form breaks a rule (a qualifier) of its presentation.
 */
public class ParameterValidationProblem {

    private final String simpleDescription;
    private final String complexDescription;
    private final String parameterName;
    /**
     * This has no getter and appears only in toString.
     */
    private final String qualifierName;

    /**
     * @param simpleDescription the problem, as shown beside the field
     * @param complexDescription the problem with the rule it breaks, as shown in a summary
     * @param qualifierName the qualifier (rule) broken
     */
    public ParameterValidationProblem(String simpleDescription, String complexDescription, String parameterName,
            String qualifierName) {
        this.simpleDescription = simpleDescription;
        this.complexDescription = complexDescription;
        this.parameterName = parameterName;
        this.qualifierName = qualifierName;
    }

    public String getSimpleDescription() {
        return simpleDescription;
    }

    public String getComplexDescription() {
        return complexDescription;
    }

    public String getParameterName() {
        return parameterName;
    }

    @Override
    public String toString() {
        // The format is "name (qualifier) : text", for example "x (q) : too long".
        return parameterName + " (" + qualifierName + ") : " + simpleDescription;
    }
}

package ch.dunes.model.presentation;

import ch.dunes.model.Attribute;
import ch.dunes.model.IParameter;
import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.type.TypeQualifier;
import ch.dunes.model.type.TypeQualifierValidationException;
import ch.dunes.model.type.TypeQualifierValue;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

/**
 * The field of an input form asking for one parameter, known by the parameter's name; the
 * parameter itself is bound when the form is synchronized with the parameter list.
 */
public class PresentationParameter extends PresentationElement {

    private static final long serialVersionUID = 1L;

    private String parameterName;
    /**
     * Null until the form is bound to its parameter list; the type and the rules see it as it is
     * then.
     */
    private IParameter parameter;

    public String getParameterName() {
        return parameterName;
    }

    public void setParameterName(String parameterName) {
        this.parameterName = parameterName;
    }

    public IParameter getParameter() {
        return parameter;
    }

    public void setParameter(IParameter parameter) {
        this.parameter = parameter;
    }

    /** A field is shown by the name of its parameter. */
    @Override
    public String getTitle() {
        return parameterName;
    }

    /** The qualifiers of a field are those of its parameter's type. */
    @Override
    public String getPresentationType() {
        // Null while no parameter is bound, so an unbound field has no qualifiers by type.
        return parameter == null ? null : parameter.getType();
    }

    /**
     * Checks a value against the rules (qualifiers) of this field.
     *
     * @param ognlMap the variables the expressions of the rules see
     */
    public Collection<ParameterValidationProblem> validate(Object value, IVSOFactoryClient factory,
            Map<String, Attribute> ognlMap) {
        // A null qualifier name means every rule of the field.
        return validate(value, factory, ognlMap, null);
    }

    /**
     * Checks a value against one rule (by qualifier name) of this field, or all for null.
     */
    public Collection<ParameterValidationProblem> validate(Object value, IVSOFactoryClient factory,
            Map<String, Attribute> ognlMap, String qualifierName) {
        Collection<ParameterValidationProblem> problems = new ArrayList<ParameterValidationProblem>();
        for (TypeQualifierValue qualifierValue : getTypeQualifierValues()) {
            TypeQualifier qualifier = qualifierValue.getTypeQualifier();
            // A value whose qualifier is not resolved is skipped, not reported. With a name given,
            // only values of that name are checked, so an unknown name yields no problems.
            if (qualifier == null || (qualifierName != null && !qualifierName.equals(qualifierValue.getName()))) {
                continue;
            }
            // A failing rule does not stop the loop: every rule is checked and each failure adds
            // one problem.
            try {
                qualifier.validateObject(qualifierValue, parameter, value, factory, ognlMap);
            } catch (TypeQualifierValidationException e) {
                // The problem keeps the bare description and a longer text led by the qualifier's
                // display name: display name X and description D give "X : D".
                problems.add(new ParameterValidationProblem(e.getDescription(),
                        qualifier.getDisplayName() + " : " + e.getDescription(), parameterName, qualifierValue.getName()));
            }
        }
        return problems;
    }
}

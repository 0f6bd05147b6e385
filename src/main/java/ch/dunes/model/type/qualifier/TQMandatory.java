/*
 * Validates a parameter value against the mandatory qualifier: a value counted as empty fails only
 * when the qualifier, given statically or as an expression, evaluates to true.
 */
package ch.dunes.model.type.qualifier;

import ch.dunes.model.IObjectFactory;
import ch.dunes.model.IParameter;
import ch.dunes.model.type.TypeQualifier;
import ch.dunes.model.type.TypeQualifierValidationException;
import ch.dunes.model.type.TypeQualifierValue;
import ch.dunes.model.presentation.ValueConvertionException;

import java.util.Map;

/**
 * Whether the parameter needs a value (an empty text or array is no value).
 */
public class TQMandatory extends TypeQualifier {

	public TQMandatory() {
		super("mandatory", "Mandatory input", "boolean", STATIC | OGNL, SCOPE_ANY, false, "true");
	}

	@Override
	public void validateObject(TypeQualifierValue qualifierValue, IParameter parameter, Object value, IObjectFactory factory,
			Map<String, ?> ognlMap) throws TypeQualifierValidationException {
		try {
			// The emptiness check runs first, so the qualifier is evaluated only for an empty
			// value; a filled value passes even where evaluation would fail.
			if (isEmptyValue(value) && qualifierValue.getBooleanValue(factory, ognlMap)) {
				throw new TypeQualifierValidationException("This field is required.");
			}
		} catch (ValueConvertionException e) {
			// An evaluation failure is reported as a validation failure naming the qualifier.
			throw new TypeQualifierValidationException("Cannot evaluate '" + getDisplayName() + "' : " + e.getMessage());
		}
	}
}

/*
 * Rejects an array value that holds an element more than once unless the sameValues qualifier
 * evaluates to true; values that are not object arrays, primitive arrays included, pass unchecked.
 */
package ch.dunes.model.type.qualifier;

import ch.dunes.model.IObjectFactory;
import ch.dunes.model.IParameter;
import ch.dunes.model.type.TypeQualifier;
import ch.dunes.model.type.TypeQualifierValidationException;
import ch.dunes.model.type.TypeQualifierValue;
import ch.dunes.model.presentation.ValueConvertionException;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;

/**
 * Whether an array may hold the same value more than once.
 */
public class TQSameValues extends TypeQualifier {

	public TQSameValues() {
		super("sameValues", "Accept repeated values", "boolean", STATIC | OGNL, SCOPE_ARRAY, true, "false");
	}

	@Override
	public void validateObject(TypeQualifierValue qualifierValue, IParameter parameter, Object value, IObjectFactory factory,
			Map<String, ?> ognlMap) throws TypeQualifierValidationException {
		if (value instanceof Object[]) {
			Object[] array = (Object[]) value;
			try {
				// A HashSet keeps one copy of each equal element, so [a, b, a] gives 2 distinct
				// for length 3 and fails; with the qualifier true the set is never built.
				if (!qualifierValue.getBooleanValue(factory, ognlMap) && new HashSet<Object>(Arrays.asList(array)).size() < array.length) {
					throw new TypeQualifierValidationException("Repeated values are not accepted.");
				}
			} catch (ValueConvertionException e) {
				throw new TypeQualifierValidationException("Cannot evaluate '" + getDisplayName() + "' : " + e.getMessage());
			}
		}
	}
}

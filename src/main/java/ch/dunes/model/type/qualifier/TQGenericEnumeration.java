package ch.dunes.model.type.qualifier;

import ch.dunes.model.type.ConvertorException;
import ch.dunes.model.type.Type;
import ch.dunes.model.type.TypeConverter;
import ch.dunes.model.type.TypeQualifierDynamic;
import ch.dunes.model.type.TypeQualifierValue;
import ch.dunes.model.type.UnsupportedTypeException;

/**
 * The list of values a parameter may take; its value is an array of the parameter's (element)
 * type.
 */
public class TQGenericEnumeration extends TypeQualifierDynamic {

	public TQGenericEnumeration() {
		this("genericEnumeration", "Predefined list of elements", SCOPE_ANY);
	}

	/**
	 * Lets subclasses keep this array editor under their own name and scope.
	 */
	protected TQGenericEnumeration(String name, String displayName, int scope) {
		super(name, displayName, STATIC | OGNL, scope, true);
	}

	/**
	 * @return the array type of the presentation type (an array type stays as it is)
	 */
	@Override
	public String getEditorType(String presentationType) {
		// Null and array types stay as they are. An element type such as "string" becomes its
		// array type.
		if (presentationType == null || Type.isArray(presentationType)) {
			return presentationType;
		}
		return Type.createArrayType(presentationType);
	}

	/**
	 * @return a list of strings as the qualifier values of a qualifier's editor
	 */
	static TypeQualifierValue[] choicesOf(String... choices) {
		// Choices are strings, so the editor's value is an array of string.
		String type = Type.createArrayType("string");
		try {
			return new TypeQualifierValue[] { TypeQualifierValue.createStaticTypeQualifierValue(new TQGenericEnumeration(), type,
					TypeConverter.getSharedConverter().toString(type, choices)) };
		} catch (UnsupportedTypeException | ConvertorException e) {
			// Rethrown unchecked, so the qualifiers building their editor choices declare nothing.
			throw new IllegalStateException(e);
		}
	}
}

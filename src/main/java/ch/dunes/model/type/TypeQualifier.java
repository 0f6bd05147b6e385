package ch.dunes.model.type;

import ch.dunes.model.IObjectFactory;
import ch.dunes.model.IParameter;
import ch.dunes.model.presentation.ValueConvertionException;

import java.util.Collection;
import java.util.Map;

/**
 * A kind of qualifier a presentation element can carry (default value, mandatory, list of
 * choices, ...). The qualifier's value, a {@link TypeQualifierValue}, is either static (a value of
 * the qualifier's editor type) or an OGNL expression. Qualifiers that constrain the value of
 * their parameter check it in validateObject.
 */
public class TypeQualifier {

	/** edition mode: a static value */
	public static final int STATIC = 1;
	/** edition mode: an OGNL expression */
	public static final int OGNL = 2;

	/** the presentation element types a qualifier applies to */
	public static final int SCOPE_ANY = 1;
	/**
	 * Each scope is its own bit, so a qualifier can combine several with |. SCOPE_ANY is a
	 * separate bit, not the union of the others.
	 */
	public static final int SCOPE_GROUP = 2;
	public static final int SCOPE_TEXT = 4;
	public static final int SCOPE_NUMBER = 8;
	public static final int SCOPE_REFERENCE = 16;
	public static final int SCOPE_SDK = 32;
	public static final int SCOPE_ARRAY = 64;

	private final String name;
	private final String displayName;
	private final String editorType;
	private final int editionModeMask;
	private final int scope;
	private final boolean validInArray;
	private final String defaultContent;

	/**
	 * @param editorType the type of the qualifier's value (null: the presentation element's type)
	 * @param editionModeMask STATIC and/or OGNL, 0 for a qualifier without value
	 * @param scope the SCOPE_ flags of the types it applies to
	 * @param validInArray whether it also applies to each element of an array
	 * @param defaultContent the content of a new value, null for none
	 */
	public TypeQualifier(String name, String displayName, String editorType, int editionModeMask, int scope, boolean validInArray,
			String defaultContent) {
		this.name = name;
		this.displayName = displayName;
		this.editorType = editorType;
		this.editionModeMask = editionModeMask;
		this.scope = scope;
		this.validInArray = validInArray;
		this.defaultContent = defaultContent;
	}

	public String getName() {
		return name;
	}

	public String getDisplayName() {
		return displayName;
	}

	public int getEditionModeMask() {
		return editionModeMask;
	}

	public int getScope() {
		return scope;
	}

	public boolean isValidInArray() {
		return validInArray;
	}

	/**
	 * @return the type of this qualifier's value for an element of that presentation type
	 */
	public String getEditorType(String presentationType) {
		// The presentation type is ignored here. TypeQualifierDynamic overrides this to return it.
		return editorType;
	}

	/**
	 * @return qualifier values for the editor of this qualifier's value (such as a list of
	 *         choices), null for none
	 */
	public TypeQualifierValue[] getEditorQualifierValues() {
		return null;
	}

	/**
	 * @return a new value, static when the qualifier allows it
	 */
	public TypeQualifierValue createDefaultValue() {
		TypeQualifierValue value = new TypeQualifierValue(this);
		// A static value when STATIC is allowed or the mask is 0 (no value at all). OGNL is used
		// only when it is the sole mode.
		value.setKind((editionModeMask & STATIC) != 0 || editionModeMask == 0 ? TypeQualifierValue.STATIC : TypeQualifierValue.OGNL);
		// A null presentation type gives a null type for a dynamic qualifier, so
		// TypeQualifierValue.getType falls back to its "type" property.
		value.setType(getEditorType(null));
		value.setContentValue(defaultContent);
		return value;
	}

	/**
	 * Checks a value of the parameter against this qualifier; nothing to check by default.
	 * 
	 * @param ognlMap the variables the qualifier value's expression sees
	 * @throws TypeQualifierValidationException when the value breaks the rule
	 */
	public void validateObject(TypeQualifierValue qualifierValue, IParameter parameter, Object value, IObjectFactory factory,
			Map<String, ?> ognlMap) throws TypeQualifierValidationException {
	}

	/**
	 * @return the object of the qualifier value
	 */
	protected Object evaluate(TypeQualifierValue qualifierValue, IParameter parameter, IObjectFactory factory, Map<String, ?> ognlMap)
			throws TypeQualifierValidationException {
		try {
			// false makes an expression evaluate instead of returning its own text.
			return qualifierValue.getValue(factory, ognlMap, false, ConvertorContext.REMOTE_CONTEXT);
		} catch (ValueConvertionException e) {
			// A conversion failure becomes a validation failure, so callers handle one exception
			// type. A null parameter shows as "null" in the message.
			throw new TypeQualifierValidationException("Cannot evaluate '" + displayName + "' of '"
					+ (parameter == null ? null : parameter.getName()) + "' : " + e.getMessage());
		}
	}

	/**
	 * @return true for no value: null, the null object, "" or an empty array or collection
	 */
	protected static boolean isEmptyValue(Object value) {
		// A string of spaces is not empty. Only Object[] arrays are tested for length, so an empty
		// primitive array counts as a value.
		return value == null || value instanceof TypeConverter.NullObject || "".equals(value)
				|| (value instanceof Object[] && ((Object[]) value).length == 0)
				|| (value instanceof Collection && ((Collection<?>) value).isEmpty());
	}

	@Override
	public String toString() {
		return name;
	}
}

package ch.dunes.model.type;

/**
 * The algebra of type names. An array type is "Array/" followed by its element type ("[" is the
 * older prefix, plain "Array" an array of Any); a plug-in type is "module:Type"; a composite type
 * is "CompositeType(...)" (see {@link CompositeTypeDefinition}); a composite field is referenced
 * in bindings as "variable.field". Simple names compare without case.
 */
public class Type {

	public static final String ARRAY_PREFIX = "Array/";
	private static final String OLD_ARRAY_PREFIX = "[";
	private static final String ANY = "Any";

	/**
	 * How a value of one type can be given to a variable of another type.
	 */
	public enum Conversion {
		/** always works */
		Safe,
		/** may fail at run time (the value is not known to be of the target type) */
		UnSafe,
		/** never works */
		NotSupported
	}

	private Type() {
	}

	public static boolean isArray(String type) {
		// "Array/" is matched without case, "[" with case, so "array/string" is an array too.
		return type != null
				&& (type.regionMatches(true, 0, ARRAY_PREFIX, 0, ARRAY_PREFIX.length()) || type.startsWith(OLD_ARRAY_PREFIX)
						|| type.equalsIgnoreCase("Array"));
	}

	/**
	 * @return the element type of an array type ("Any" for plain "Array"), null for other types
	 */
	public static String getElementType(String type) {
		if (!isArray(type)) {
			return null;
		}
		// The old form keeps everything after the first "[", so "[[x" is an array of "[x".
		if (type.startsWith(OLD_ARRAY_PREFIX)) {
			return type.substring(OLD_ARRAY_PREFIX.length());
		}
		// "Array" and "Array/" (length 6 or less) give Any; "Array/string" gives "string".
		return type.length() > ARRAY_PREFIX.length() ? type.substring(ARRAY_PREFIX.length()) : ANY;
	}

	public static String createArrayType(String elementType) {
		return ARRAY_PREFIX + elementType;
	}

	public static boolean isCompositeType(String type) {
		return type != null && type.startsWith(CompositeTypeDefinition.PREFIX);
	}

	/**
	 * @return the composite type of a composite type or of an array (of arrays) of it, else null
	 */
	public static String extractCompositeType(String type) {
		String simple = type;
		while (isArray(simple)) {
			simple = getElementType(simple);
		}
		return isCompositeType(simple) ? simple : null;
	}

	/**
	 * @return true for a binding name "variable.field"
	 */
	public static boolean isCompositeTypeFieldReference(String name) {
		int idx = name == null ? -1 : name.indexOf('.');
		// The dot needs text on both sides, so ".f" and "v." are not field references.
		return idx > 0 && idx < name.length() - 1;
	}

	public static String varReferenceFromCompositeTypeFieldReference(String reference) {
		// Splits at the first dot; the name must hold a dot, as isCompositeTypeFieldReference
		// checks.
		return reference.substring(0, reference.indexOf('.'));
	}

	public static String fieldNameFromCompositeTypeFieldReference(String reference) {
		return reference.substring(reference.indexOf('.') + 1);
	}

	/**
	 * Same type: names equal without case, "[x" same as "Array/x", composite types with the same
	 * fields whatever their names.
	 */
	public static boolean isEquivalent(String type1, String type2) {
		if (type1 == null || type2 == null) {
			// Two nulls are equivalent; a null is not equivalent to any type.
			return type1 == type2;
		}
		if (isArray(type1) || isArray(type2)) {
			return isArray(type1) && isArray(type2) && isEquivalent(getElementType(type1), getElementType(type2));
		}
		if (isCompositeType(type1) && isCompositeType(type2)) {
			try {
				return CompositeTypeDefinition.newInstance(type1).isEquivalentType(CompositeTypeDefinition.newInstance(type2));
			} catch (IllegalArgumentException e) {
				// A composite type that does not parse is compared exactly, with case.
				return type1.equals(type2);
			}
		}
		return type1.equalsIgnoreCase(type2);
	}

	/**
	 * Whether a value of type from can be given to a variable of type to. Anything goes into Any;
	 * a value of type Any goes anywhere, unsafely; arrays follow their element types; the string
	 * types (string, Text, Path, Regexp, SecureString) take each other, except that a SecureString
	 * given to a plain text type is unsafe.
	 */
	public static Conversion checkAssignability(String from, String to) {
		if (from == null || to == null) {
			return Conversion.NotSupported;
		}
		// Equivalence is checked first, so Any to Any is Safe, not UnSafe.
		if (isEquivalent(from, to) || to.equalsIgnoreCase(ANY)) {
			return Conversion.Safe;
		}
		if (from.equalsIgnoreCase(ANY)) {
			return Conversion.UnSafe;
		}
		if (isArray(from) && isArray(to)) {
			// Arrays take the result of their elements: Array/SecureString to Array/Text is
			// UnSafe, Array/Any to Array/string too.
			return checkAssignability(getElementType(from), getElementType(to));
		}
		if (isStringType(from) && isStringType(to)) {
			// Only SecureString as source is unsafe; any string type into SecureString is Safe.
			return from.equalsIgnoreCase("SecureString") ? Conversion.UnSafe : Conversion.Safe;
		}
		return Conversion.NotSupported;
	}

	/**
	 * @param iterator true when the binding of type to iterates over it: then an array type to is
	 *            compared through its element type
	 */
	public static Conversion checkAssignability(String from, String to, boolean iterator) {
		// A single value may go to a binding iterating an array: string to Array/string checks
		// string against string.
		if (iterator && isArray(to) && !isArray(from)) {
			return checkAssignability(from, getElementType(to));
		}
		return checkAssignability(from, to);
	}

	/**
	 * @return true when a value of type source can be given to a variable of type target, an
	 *         unsafe conversion included
	 */
	public static boolean isAssignableFrom(String source, String target) {
		return isAssignableFrom(source, target, false);
	}

	/**
	 * @param strict true to refuse unsafe conversions
	 */
	public static boolean isAssignableFrom(String source, String target, boolean strict) {
		Conversion conversion = checkAssignability(source, target);
		return conversion == Conversion.Safe || (!strict && conversion == Conversion.UnSafe);
	}

	private static boolean isStringType(String type) {
		return type.equalsIgnoreCase("string") || type.equalsIgnoreCase("Text") || type.equalsIgnoreCase("Path")
				|| type.equalsIgnoreCase("Regexp") || type.equalsIgnoreCase("SecureString");
	}
}

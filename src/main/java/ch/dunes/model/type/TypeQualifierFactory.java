/*
 * Builds a registry of the listed type qualifiers keyed by name, adding the bounding constraints
 * as instances of a private subclass. getDefaultFactory lazily creates one shared instance under
 * the class lock, and lookups and the read-only collection both read the same LinkedHashMap, so
 * iteration follows the array's order. Constraint evaluates the bound from its qualifier value,
 * skips empty values, checks array elements one by one and throws a validation exception carrying
 * the first error message.
 */
package ch.dunes.model.type;

import ch.dunes.model.IObjectFactory;
import ch.dunes.model.IParameter;
import ch.dunes.model.type.qualifier.TQAbstractObjectFilter;
import ch.dunes.model.type.qualifier.TQAuthorizedOnly;
import ch.dunes.model.type.qualifier.TQCallerParameter;
import ch.dunes.model.type.qualifier.TQDataBinding;
import ch.dunes.model.type.qualifier.TQDefaultValue;
import ch.dunes.model.type.qualifier.TQEditableEditor;
import ch.dunes.model.type.qualifier.TQGenericEnumeration;
import ch.dunes.model.type.qualifier.TQLinkedEnumeration;
import ch.dunes.model.type.qualifier.TQMandatory;
import ch.dunes.model.type.qualifier.TQNotVisibleEditor;
import ch.dunes.model.type.qualifier.TQNumberFormat;
import ch.dunes.model.type.qualifier.TQSDKExpression;
import ch.dunes.model.type.qualifier.TQSDKQuery;
import ch.dunes.model.type.qualifier.TQSDKRootObject;
import ch.dunes.model.type.qualifier.TQSDKSelectAs;
import ch.dunes.model.type.qualifier.TQSameValues;
import ch.dunes.model.type.qualifier.TQSudgeredEnumeration;
import ch.dunes.model.type.qualifier.TQTextInput;
import ch.dunes.model.type.qualifier.TQVisibleEditor;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.PatternSyntaxException;

/**
 * The type qualifiers, by name.
 */
public class TypeQualifierFactory {

	/**
	 * The shared instance, created by the first call to getDefaultFactory and never replaced.
	 */
	private static TypeQualifierFactory defaultFactory;

	/**
	 * Insertion order is kept, so getTypeQualifiers lists qualifiers in the array's order; a later
	 * qualifier with an earlier one's name would replace it and keep the first position.
	 */
	private final Map<String, TypeQualifier> qualifiers = new LinkedHashMap<String, TypeQualifier>();

	private TypeQualifierFactory() {
		TypeQualifier[] all = { new TQDefaultValue(), new TQMandatory(), new TQVisibleEditor(), new TQNotVisibleEditor(),
				new TQEditableEditor(), new TQDataBinding(), new TQGenericEnumeration(), new TQSudgeredEnumeration(),
				new TQLinkedEnumeration(), new TQCallerParameter(), new TQTextInput(), new TQNumberFormat(), new TQSameValues(),
				new TQSDKExpression(), new TQSDKQuery(), new TQSDKRootObject(), new TQSDKSelectAs(), new TQAuthorizedOnly(),
				new TQAbstractObjectFilter(),
				new Constraint(Constraint.MIN_LENGTH, "minStringLength", "Minimum string length", "number", TypeQualifier.SCOPE_TEXT),
				new Constraint(Constraint.MAX_LENGTH, "maxStringLength", "Maximum string length", "number", TypeQualifier.SCOPE_TEXT),
				new Constraint(Constraint.MIN_VALUE, "minNumberValue", "Minimum value", "number", TypeQualifier.SCOPE_NUMBER),
				new Constraint(Constraint.MAX_VALUE, "maxNumberValue", "Maximum value", "number", TypeQualifier.SCOPE_NUMBER),
				new Constraint(Constraint.REGEXP, "regexp", "Matching regular expression", "Regexp", TypeQualifier.SCOPE_TEXT),
				new Constraint(Constraint.OGNL_CHECK, "ognlValidator", "Custom validation", "string", TypeQualifier.SCOPE_ANY) };
		for (TypeQualifier qualifier : all) {
			qualifiers.put(qualifier.getName(), qualifier);
		}
	}

	/**
	 * Synchronized so concurrent first calls build a single instance.
	 */
	public static synchronized TypeQualifierFactory getDefaultFactory() {
		if (defaultFactory == null) {
			defaultFactory = new TypeQualifierFactory();
		}
		return defaultFactory;
	}

	/**
	 * @return the qualifier of that name, null if there is none
	 */
	public TypeQualifier getTypeQualifier(String name) {
		return qualifiers.get(name);
	}

	public Collection<TypeQualifier> getTypeQualifiers() {
		// A read-only view backed by the map, not a copy.
		return Collections.unmodifiableCollection(qualifiers.values());
	}

	/**
	 * The qualifiers that bound the value of their parameter; an array is checked element by
	 * element and no value is left to the mandatory qualifier, though a minimum length also
	 * checks an empty string. The custom validation is an
	 * expression that gives null when the value is valid and the error message otherwise.
	 */
	private static class Constraint extends TypeQualifier {
		static final int MIN_LENGTH = 0;
		static final int MAX_LENGTH = 1;
		static final int MIN_VALUE = 2;
		static final int MAX_VALUE = 3;
		static final int REGEXP = 4;
		static final int OGNL_CHECK = 5;

		private final int kind;

		Constraint(int kind, String name, String displayName, String editorType, int scope) {
			// The custom validation accepts only an expression and does not apply to array
			// elements; every other constraint takes a static or OGNL bound and applies to each
			// element. None has default content.
			super(name, displayName, editorType, kind == OGNL_CHECK ? OGNL : STATIC | OGNL, scope, kind != OGNL_CHECK, null);
			this.kind = kind;
		}

		@Override
		public void validateObject(TypeQualifierValue qualifierValue, IParameter parameter, Object value, IObjectFactory factory,
				Map<String, ?> ognlMap) throws TypeQualifierValidationException {
			// Skipping before evaluate means an empty value never evaluates the bound expression.
			if (isSkipped(value)) {
				return;
			}
			Object bound = evaluate(qualifierValue, parameter, factory, ognlMap);
			String error = null;
			// Except for the custom validation, an array is checked element by element. Once an
			// error is set, check is no longer called. For example, minNumberValue 3 on {5, 2, 1}
			// fails on 2, and 1 is never checked.
			for (Object element : value instanceof Object[] && kind != OGNL_CHECK ? (Object[]) value : new Object[] { value }) {
				error = error != null || isSkipped(element) ? error : check(bound, element);
			}
			if (error != null) {
				throw new TypeQualifierValidationException(error);
			}
		}

		/**
		 * An empty value is left to the mandatory qualifier, but for an empty string under a minimum
		 * length; the custom validation checks every value.
		 */
		private boolean isSkipped(Object value) {
			// A minimum length of 1 on "" is not skipped: length 0 is below 1, so it fails. A
			// maximum length on "" is skipped.
			return kind != OGNL_CHECK && isEmptyValue(value) && !(kind == MIN_LENGTH && "".equals(value));
		}

		private String check(Object bound, Object value) throws TypeQualifierValidationException {
			switch (kind) {
			case MIN_LENGTH:
				// The length of the string form is compared with the bound read as a double.
				return value.toString().length() < number(bound) ? "At least " + bound + " characters are needed." : null;
			case MAX_LENGTH:
				return value.toString().length() > number(bound) ? "At most " + bound + " characters are allowed." : null;
			case MIN_VALUE:
				return number(value) < number(bound) ? "The value must be at least " + bound + "." : null;
			case MAX_VALUE:
				return number(value) > number(bound) ? "The value must be at most " + bound + "." : null;
			case REGEXP:
				try {
					// A null bound accepts every value. matches needs the whole string to match,
					// so the bound "a+" rejects "ab". A bad pattern becomes a validation error.
					return bound != null && !value.toString().matches(bound.toString()) ? "The value does not match " + bound + "." : null;
				} catch (PatternSyntaxException e) {
					throw new TypeQualifierValidationException("Invalid regular expression : " + bound);
				}
			default:
				// The custom validation's result is itself the message; null or an empty string
				// means the value is valid.
				return bound == null || bound.toString().length() == 0 ? null : bound.toString();
			}
		}

		private double number(Object value) throws TypeQualifierValidationException {
			// A Number is used as it is; anything else, null included, is parsed from its
			// String.valueOf form, so the text "12" counts as 12.
			Number number = value instanceof Number ? (Number) value : NumberConvertor.bestMatchingNumberObject(String.valueOf(value));
			// The parser found no number in the text, so the value or bound cannot be compared.
			if (number == null) {
				throw new TypeQualifierValidationException("Not a number : " + value);
			}
			return number.doubleValue();
		}
	}
}

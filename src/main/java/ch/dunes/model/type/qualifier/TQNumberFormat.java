/*
 * Declares the numberFormat string qualifier for number parameters and gives its editor five
 * patterns to pick from.
 */
package ch.dunes.model.type.qualifier;

import ch.dunes.model.type.TypeQualifier;
import ch.dunes.model.type.TypeQualifierValue;

/**
 * The DecimalFormat pattern numbers are shown and typed with.
 */
public class TQNumberFormat extends TypeQualifier {

	public TQNumberFormat() {
		super("numberFormat", "Number format", "string", STATIC | OGNL, SCOPE_NUMBER, true, "#,##0.##");
	}

	@Override
	public TypeQualifierValue[] getEditorQualifierValues() {
		// choicesOf wraps the patterns as one static string-array value of genericEnumeration.
		return TQGenericEnumeration.choicesOf("#,##0.##", "0", "0.00", "#,##0.00", "0.##%");
	}
}

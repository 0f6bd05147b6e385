/*
 * Declares the boolean visible qualifier, given statically or as an expression, for any parameter
 * and for groups.
 */
package ch.dunes.model.type.qualifier;

import ch.dunes.model.type.TypeQualifier;

/**
 * Whether the element is shown.
 */
public class TQVisibleEditor extends TypeQualifier {

	public TQVisibleEditor() {
		super("visible", "Show parameter input", "boolean", STATIC | OGNL, SCOPE_ANY | SCOPE_GROUP, false, "true");
	}
}

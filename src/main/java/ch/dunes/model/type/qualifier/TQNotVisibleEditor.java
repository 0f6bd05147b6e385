/*
 * Declares the boolean notVisible qualifier, given statically or as an expression, for any
 * parameter and for groups.
 */
package ch.dunes.model.type.qualifier;

import ch.dunes.model.type.TypeQualifier;

/**
 * Whether the element is hidden.
 */
public class TQNotVisibleEditor extends TypeQualifier {

	public TQNotVisibleEditor() {
		super("notVisible", "Hide parameter input", "boolean", STATIC | OGNL, SCOPE_ANY | SCOPE_GROUP, false, "true");
	}
}

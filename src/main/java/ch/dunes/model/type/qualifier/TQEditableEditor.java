package ch.dunes.model.type.qualifier;

import ch.dunes.model.type.TypeQualifier;

/**
 * Whether the parameter's value may be changed (false: read-only).
 */
public class TQEditableEditor extends TypeQualifier {

	public TQEditableEditor() {
		// Defaults to "true", so a parameter is editable unless stated otherwise.
		super("editable", "Editable", "boolean", STATIC | OGNL, SCOPE_ANY, false, "true");
	}
}

package ch.dunes.model.type.qualifier;

import ch.dunes.model.type.TypeQualifierDynamic;

/**
 * The value a parameter's editor starts with.
 */
public class TQDefaultValue extends TypeQualifierDynamic {

	public TQDefaultValue() {
		// Given either as a static value or as an OGNL expression.
		super("defaultValue", "Default value", STATIC | OGNL, SCOPE_ANY, false);
	}
}

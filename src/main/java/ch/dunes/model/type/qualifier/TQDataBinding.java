package ch.dunes.model.type.qualifier;

import ch.dunes.model.type.TypeQualifierDynamic;

/**
 * An expression whose result is put in the parameter's editor each time the values it depends on
 * change.
 */
public class TQDataBinding extends TypeQualifierDynamic {

	public TQDataBinding() {
		// Only an OGNL expression gives its value, never a static one.
		super("dataBinding", "Data binding", OGNL, SCOPE_ANY, false);
	}
}

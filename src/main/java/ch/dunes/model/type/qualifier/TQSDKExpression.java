package ch.dunes.model.type.qualifier;

import ch.dunes.model.type.TypeQualifier;

/**
 * An expression that keeps the plug-in objects offered for choice: it is evaluated on each
 * candidate, #__current.
 */
public class TQSDKExpression extends TypeQualifier {

	public TQSDKExpression() {
		// A string, static or from OGNL, for plug-in types only.
		super("sdkExpression", "Filter expression", "string", STATIC | OGNL, SCOPE_SDK, false, null);
	}
}

package ch.dunes.model.type.qualifier;

import ch.dunes.model.type.TypeQualifier;

/**
 * The query the plug-in's finder runs to list the objects offered for choice.
 */
public class TQSDKQuery extends TypeQualifier {

	public TQSDKQuery() {
		// A string, static or from OGNL, for plug-in types only.
		super("sdkQuery", "Search query", "string", STATIC | OGNL, SCOPE_SDK, false, null);
	}
}

package ch.dunes.model.type.qualifier;

import ch.dunes.model.type.TypeQualifier;
import ch.dunes.model.type.TypeQualifierValue;

/**
 * How plug-in objects are offered for choice: "tree", "list" or "drop-down".
 */
public class TQSDKSelectAs extends TypeQualifier {

	public TQSDKSelectAs() {
		// Defaults to "tree", the first of the three choices its editor offers.
		super("sdkSelectAs", "Show in inventory as", "string", STATIC | OGNL, SCOPE_SDK, false, "tree");
	}

	@Override
	public TypeQualifierValue[] getEditorQualifierValues() {
		return TQGenericEnumeration.choicesOf("tree", "list", "drop-down");
	}
}

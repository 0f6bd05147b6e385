package ch.dunes.model.type.qualifier;

import ch.dunes.model.type.TypeQualifier;

/**
 * Offers only the plug-in objects the user is authorized to use.
 */
public class TQAuthorizedOnly extends TypeQualifier {

	public TQAuthorizedOnly() {
		// Has no value type, no default and no value flags (0).
		super("authorizedOnly", "Authorized objects only", null, 0, SCOPE_SDK, false, null);
	}
}

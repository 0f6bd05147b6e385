package ch.dunes.model.type.qualifier;

import ch.dunes.model.type.TypeQualifier;

/**
 * Edits a text in a multi-line area.
 */
public class TQTextInput extends TypeQualifier {

	public TQTextInput() {
		// Has no value, no type and no default; applies to texts only.
		super("textInput", "Multi-line text input", null, 0, SCOPE_TEXT, false, null);
	}
}

/*
 * Nullable text editor that accepts a value only if Pattern.compile succeeds, and otherwise
 * returns the PatternSyntaxException message as the error.
 */
package ch.dunes.gui.editor;

import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class RegexpNullableEditor extends BaseTextNullableEditor {

	private static final long serialVersionUID = 1L;

	@Override
	protected String doValidate(String value) {
		try {
			Pattern.compile(value);
		} catch(PatternSyntaxException e) {
			return e.getMessage();
		}
		return null;
	}
}

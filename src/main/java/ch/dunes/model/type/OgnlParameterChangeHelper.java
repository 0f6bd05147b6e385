package ch.dunes.model.type;

import ch.dunes.model.dunes.ScriptModuleParameter;
import ch.dunes.model.type.helpers.ParserReader;

/**
 * Follows the renaming of a parameter in a text that refers to it: a script, where the parameter
 * is a variable, or an OGNL expression, where it is "#name". Strings and comments are left alone,
 * and so are properties of the same name ("x.name").
 */
public class OgnlParameterChangeHelper {

	private OgnlParameterChangeHelper() {
	}

	/**
	 * @param ognl true for an OGNL expression, false for a script
	 * @return the text referring to the new parameter name
	 */
	public static String computeStringForParameterChange(String text, ScriptModuleParameter oldParameter,
			ScriptModuleParameter newParameter, boolean ognl) {
		if (text == null || oldParameter == null || newParameter == null || oldParameter.getName() == null
				|| oldParameter.getName().equals(newParameter.getName())) {
			return text;
		}
		String oldName = oldParameter.getName();
		String newName = newParameter.getName();
		StringBuilder result = new StringBuilder(text.length());
		int i = 0;
		while (i < text.length()) {
			char c = text.charAt(i);
			int end = i + 1;
			if (c == '"' || c == '\'') {
				while (end < text.length() && text.charAt(end) != c) {
					// A backslash skips the next character, so an escaped quote does not end the
					// string.
					end += text.charAt(end) == '\\' ? 2 : 1;
				}
				// The min keeps the end inside the text when the string is unclosed or ends on a
				// backslash.
				end = Math.min(end + 1, text.length());
			} else if (!ognl && text.startsWith("//", i)) {
				end = text.indexOf('\n', i) == -1 ? text.length() : text.indexOf('\n', i);
			} else if (!ognl && text.startsWith("/*", i)) {
				end = text.indexOf("*/", i + 2) == -1 ? text.length() : text.indexOf("*/", i + 2) + 2;
			} else if (ParserReader.isIdentifierStart(c) || c == '$') {
				while (end < text.length() && (ParserReader.isIdentifierPart(text.charAt(end)) || text.charAt(end) == '$')) {
					end++;
				}
				// Whole identifiers are compared, so renaming "a" leaves "ab" and "ba" unchanged.
				if (text.substring(i, end).equals(oldName) && isReference(text, i, ognl)) {
					result.append(newName);
					i = end;
					continue;
				}
			}
			result.append(text, i, end);
			i = end;
		}
		return result.toString();
	}

	private static boolean isReference(String text, int start, boolean ognl) {
		int before = start - 1;
		if (ognl) {
			// In OGNL only "#name", with the '#' right before the name, is the parameter.
			return before >= 0 && text.charAt(before) == '#';
		}
		while (before >= 0 && Character.isWhitespace(text.charAt(before))) {
			before--;
		}
		// In a script a name after '.', even with spaces between, is a property, not the
		// parameter.
		return before < 0 || text.charAt(before) != '.';
	}
}

package ch.dunes.model.type.helpers;

/**
 * Character classes of the identifiers the type system accepts (composite type and field names):
 * [A-Za-z0-9_], not starting with a digit.
 */
public class ParserReader {

	/**
	 * Holds static checks only, so no instance is ever made.
	 */
	private ParserReader() {
	}

	public static boolean isIdentifierStart(char c) {
		// Accepts ASCII letters only; accented letters and other alphabets are refused.
		return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || c == '_';
	}

	public static boolean isIdentifierPart(char c) {
		return isIdentifierStart(c) || (c >= '0' && c <= '9');
	}
}

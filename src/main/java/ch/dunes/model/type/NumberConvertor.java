package ch.dunes.model.type;

/**
 * Parses numbers into the narrowest fitting class: Integer, then Long, then Double.
 */
public class NumberConvertor {

	private NumberConvertor() {
	}

	/**
	 * @return the number, or null when the text is null, blank or not a number
	 */
	public static Number bestMatchingNumberObject(String text) {
		if (text == null || text.trim().length() == 0) {
			return null;
		}
		String value = text.trim();
		try {
			// Only text without '.', 'e' or 'E' goes through parseLong, so "5" gives Integer 5 but
			// "5.0" and "1e3" give Doubles.
			if (value.indexOf('.') == -1 && value.indexOf('e') == -1 && value.indexOf('E') == -1) {
				long l = Long.parseLong(value);
				// 3000000000 is beyond int and stays a Long.
				if (l >= Integer.MIN_VALUE && l <= Integer.MAX_VALUE) {
					return Integer.valueOf((int) l);
				}
				return Long.valueOf(l);
			}
		} catch (NumberFormatException e) {
			// too large for a long: read as a double below
		}
		try {
			Double d = Double.valueOf(value);
			// "NaN" and "Infinity" are not numbers a user types
			return d.isNaN() || d.isInfinite() ? null : d;
		} catch (NumberFormatException e) {
			return null;
		}
	}
}

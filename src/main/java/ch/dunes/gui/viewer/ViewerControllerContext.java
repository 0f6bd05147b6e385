package ch.dunes.gui.viewer;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Named values that go with a selection to the controller that shows it (the tab to open, the
 * item to select...).
 */
public class ViewerControllerContext {
	private final Map<String, Object> values = new HashMap<String, Object>();

	public ViewerControllerContext() {
	}

	public ViewerControllerContext(String key, Object value) {
		putValue(key, value);
	}

	/**
	 * @param properties the values to start with, null for none
	 */
	public ViewerControllerContext(Properties properties) {
		if (properties != null) {
			// Defaults of the properties are included; keys or values that are not strings are
			// skipped.
			for (String key : properties.stringPropertyNames()) {
				putValue(key, properties.getProperty(key));
			}
		}
	}

	public void putValue(String key, Object value) {
		values.put(key, value);
	}

	public Object getValue(String key) {
		return values.get(key);
	}

	/**
	 * @return the value as text, null when there is none
	 */
	public String getStringValue(String key) {
		Object value = values.get(key);
		return value == null ? null : value.toString();
	}

	/**
	 * @return the value as a whole number (a number or its text), -1 when there is none
	 */
	public int getIntegerValue(String key) {
		Object value = values.get(key);
		if (value instanceof Number) {
			// Fractions are cut off: 2.9 gives 2.
			return ((Number) value).intValue();
		}
		if (value != null) {
			try {
				// Spaces around the number are ignored: " 3 " gives 3.
				return Integer.parseInt(value.toString().trim());
			} catch (NumberFormatException e) {
				// not a number: same as no value
			}
		}
		// A stored -1 cannot be told from a missing or non-numeric value.
		return -1;
	}

	public int size() {
		return values.size();
	}

	/**
	 * @return whether the other context holds the same values under the same names
	 */
	public boolean isSame(ViewerControllerContext other) {
		// Values are compared with equals, so the text "3" and the number 3 differ.
		return other != null && values.equals(other.values);
	}
}

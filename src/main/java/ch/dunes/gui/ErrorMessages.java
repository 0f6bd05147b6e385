package ch.dunes.gui;

import ch.dunes.util.Localizator;

/**
 * The Class ErrorMessages build localized message for errors returned by the base classes
 */
public class ErrorMessages {
	private static Localizator _localizator;
	
    static {
			// Loaded once when the class loads; all methods share this bundle.
			_localizator = new Localizator(ErrorMessages.class.getClassLoader(),
					"ch/dunes/gui/resources/Errors");
	}
	
	private ErrorMessages() {
	}
	
	/**
	 * Build a localized error string from a default message format
	 *
	 * @param errorValue The default error value
	 *
	 * @return The localized error string
	 */
	public static String getErrorDescription(String errorValue) {
		// Null gives an empty string rather than an exception.
		if(errorValue == null) return "";
		if(_localizator.hasKey(errorValue)) {
			return _localizator.getResourceString(errorValue);
		} else {
			// Unknown keys of the form "CODE:text" show only what follows the first colon, so
			// "E12:Disk full" gives "Disk full".
			int pos = errorValue.indexOf(":");
			if(pos != -1) {
				return errorValue.substring(pos + 1, errorValue.length());
			} else {
				return errorValue;
			}
		}
	}

	/**
	 * Get the string where the component returned error code is unknown
	 *
	 * @return The unknown error string
	 */
	public static String getUnknownErrorString() {
		return _localizator.getResourceString("UNKNOWN_ERROR_TITLE");
	}

	/**
	 * Get the string for a undefined error
	 *
	 * @return The undefined error string
	 */
	public static String getUndefinedErrorString() {
		return _localizator.getResourceString("UNDEFINED_ERROR_TITLE");
	}

	/**
	 * Get the string for the window title when a message tells about an error
	 *
	 * @return The Error window title
	 */
	public static String getErrorStringTitle() {
		return _localizator.getResourceString("ERROR_TITLE");
	}

}

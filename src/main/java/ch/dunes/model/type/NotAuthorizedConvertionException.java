package ch.dunes.model.type;

/**
 * The object exists, but the user may not use it (authorized-only conversions).
 */
public class NotAuthorizedConvertionException extends ConvertorException {

	private static final long serialVersionUID = 1L;

	/**
	 * As a ConvertorException, this is also caught by handlers of ConvertorException.
	 */
	public NotAuthorizedConvertionException(String message) {
		super(message);
	}
}

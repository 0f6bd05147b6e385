package ch.dunes.model.type;

/**
 * A value could not be converted between its string form and its object form.
 */
public class ConvertorException extends Exception {

	private static final long serialVersionUID = 1L;

	public ConvertorException(String message) {
		super(message);
	}

	public ConvertorException(String message, Throwable cause) {
		super(message, cause);
	}
}

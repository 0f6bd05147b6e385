package ch.dunes.reflection;

/**
 * An expression on an object could not be evaluated.
 */
public class ReflectorException extends Exception {
	private static final long serialVersionUID = 1L;

	public ReflectorException(String message, Throwable cause) {
		// The message and cause are kept as given, and the cause may be null.
		super(message, cause);
	}
}

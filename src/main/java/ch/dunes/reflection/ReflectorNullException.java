package ch.dunes.reflection;

/**
 * An expression went through a null value.
 */
public class ReflectorNullException extends ReflectorException {
	private static final long serialVersionUID = 1L;

	public ReflectorNullException(String message, Throwable cause) {
		// Callers catching ReflectorException also receive this one.
		super(message, cause);
	}
}

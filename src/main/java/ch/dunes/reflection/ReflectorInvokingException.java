package ch.dunes.reflection;

/**
 * An expression named a property or method that is missing or failed.
 */
public class ReflectorInvokingException extends ReflectorException {
	private static final long serialVersionUID = 1L;

	public ReflectorInvokingException(String message, Throwable cause) {
		// Callers catching ReflectorException also receive this one.
		super(message, cause);
	}
}

/*
 * A ReflectorException subtype for invalid expressions, caught by any ReflectorException handler.
 */
package ch.dunes.reflection;

/**
 * An expression is not valid.
 */
public class ReflectorParsingException extends ReflectorException {
	private static final long serialVersionUID = 1L;

	public ReflectorParsingException(String message, Throwable cause) {
		super(message, cause);
	}
}

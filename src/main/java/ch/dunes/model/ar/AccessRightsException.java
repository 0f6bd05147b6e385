/*
 * A checked exception with the four standard constructors: none, a message, a cause, or a message
 * with a cause.
 */
package ch.dunes.model.ar;

public class AccessRightsException extends Exception {

	public AccessRightsException() {
	}

	public AccessRightsException(String message) {
		super(message);
	}

	public AccessRightsException(Throwable cause) {
		super(cause);
	}

	public AccessRightsException(String message, Throwable cause) {
		super(message, cause);
	}
	
}

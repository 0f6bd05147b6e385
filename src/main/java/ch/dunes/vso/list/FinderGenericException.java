/*
 * Checked exception that findElements implementations throw to report a failed lookup; its four
 * constructors pass straight to Exception.
 */
package ch.dunes.vso.list;

public class FinderGenericException extends Exception {

	public FinderGenericException() {
		super();
	}

	public FinderGenericException(String message) {
		super(message);
	}

	public FinderGenericException(String message, Throwable cause) {
		super(message, cause);
	}

	public FinderGenericException(Throwable cause) {
		super(cause);
	}

}

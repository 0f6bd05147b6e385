package ch.dunes.common;

/**
 * Checked failure of the directory plug-in objects (lookups, reads and changes).
 */
public class MSException extends Exception {

	private static final long serialVersionUID = 1L;

	public MSException(String message) {
		super(message);
	}

	/**
	 * The directory failure is kept as the cause, so its stack trace is not lost.
	 */
	public MSException(String message, Throwable cause) {
		super(message, cause);
	}
}

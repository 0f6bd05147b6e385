package ch.dunes.vso.db;

/**
 * A database operation failed; the message ends with the code that tells which (for example 5:
 * the database needs no update, 6: it cannot be reached).
 */
public class DatabaseException extends Exception {
	private static final long serialVersionUID = 1L;

	public DatabaseException(long code, String message) {
		this(code, message, null);
	}

	public DatabaseException(long code, String message, Throwable cause) {
		// The code is appended to the message, so "Unreachable" with code 6 reads "Unreachable
		// (code 6)".
		super(message + " (code " + code + ")", cause);
	}

}

package ch.dunes.ad;

import ch.dunes.common.MSException;

/**
 * Failure of an Active Directory operation; the message is meant for the script that called it.
 */
public class ADException extends MSException {

	/**
	 * Checked, like every MSException, so callers must catch or declare it.
	 */
	private static final long serialVersionUID = 1L;

	public ADException(String message) {
		super(message);
	}

	/**
	 * Keeps the underlying failure as the cause, while the message stays readable for the script.
	 */
	public ADException(String message, Throwable cause) {
		super(message, cause);
	}
}

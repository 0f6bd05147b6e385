/*
 * Unchecked exception for a directory connection that still fails after the retry loop, carrying
 * the last failure as its cause.
 */
package ch.dunes.common.tools;

public class AdConnectionFailedException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public AdConnectionFailedException(String message, Throwable cause) {
		super(message, cause);
	}

}

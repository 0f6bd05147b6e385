package ch.dunes.vso.app.synch;

/**
 * An element could not be synchronized with the other server.
 */
public class SynchronizerException extends Exception {
	private static final long serialVersionUID = 1L;

	public SynchronizerException(String message) {
		super(message);
	}

	/**
	 * The message becomes the cause's toString().
	 */
	public SynchronizerException(Throwable cause) {
		super(cause);
	}
}

package ch.dunes.vso.sdk;

/**
 * A call reached a plug-in that does not accept concurrent calls while an earlier call was still
 * running.
 */
public class ConcurrentInvocationException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Carries only a message; no cause is attached.
	 */
	public ConcurrentInvocationException(String message) {
		super(message);
	}
}

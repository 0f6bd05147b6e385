package ch.dunes.vso.sdk.install;

/**
 * A server side installation action of a plug-in failed.
 */
public class InstallationException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * For failures that have no underlying exception, such as a bad descriptor entry.
	 */
	public InstallationException(String message) {
		super(message);
	}

	public InstallationException(String message, Throwable cause) {
		super(message, cause);
	}
}

package ch.dunes.vso.sdk.api;

/**
 * Thrown when a plug-in command cannot be executed.
 */
public class PluginExecutionException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Message only; no constructor takes a cause.
	 */
	public PluginExecutionException(String message) {
		super(message);
	}
}

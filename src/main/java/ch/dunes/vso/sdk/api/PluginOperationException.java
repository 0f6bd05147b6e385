package ch.dunes.vso.sdk.api;

/**
 * Thrown by a plug-in scripting method to report a failure whose message is shown to the script
 * as is.
 */
public class PluginOperationException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	/**
	 * Unchecked, so scripting methods can throw it without declaring it.
	 */
	public PluginOperationException(String message) {
		super(message);
	}

	public PluginOperationException(String message, Throwable cause) {
		super(message, cause);
	}
}

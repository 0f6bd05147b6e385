package ch.dunes.model.sdk;

/**
 * A plug-in module cannot be initialized from its descriptor.
 */
public class SDKInitializationException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * A checked Exception, not a DunesServerException like the other plug-in errors.
	 */
	public SDKInitializationException(String message) {
		super(message);
	}
}

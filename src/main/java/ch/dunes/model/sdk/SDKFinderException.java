package ch.dunes.model.sdk;

import ch.dunes.util.DunesServerException;

/**
 * A plug-in finder failed. The details, when set, hold what the client shows in place of the
 * failed object (for instance the plug-in's own error report).
 */
public class SDKFinderException extends DunesServerException {

	private static final long serialVersionUID = 1L;

	/**
	 * Null unless the two-argument constructor was used.
	 */
	private String details;

	public SDKFinderException(String message) {
		super(message);
	}

	/**
	 * Details may be null, which reads the same as no details.
	 */
	public SDKFinderException(String message, String details) {
		super(message);
		this.details = details;
	}

	public String getDetails() {
		return details;
	}
}

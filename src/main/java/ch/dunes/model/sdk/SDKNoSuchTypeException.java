package ch.dunes.model.sdk;

import ch.dunes.util.DunesServerException;

/**
 * No installed plug-in declares the requested type.
 */
public class SDKNoSuchTypeException extends DunesServerException {

	private static final long serialVersionUID = 1L;

	public SDKNoSuchTypeException(String type) {
		// A null type shows as 'null' in the message.
		super("No plug-in type named '" + type + "'");
	}
}

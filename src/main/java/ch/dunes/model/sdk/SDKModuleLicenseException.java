package ch.dunes.model.sdk;

import ch.dunes.util.DunesServerException;

/**
 * A plug-in refused the licences registered for it, or the plug-in is not installed.
 */
public class SDKModuleLicenseException extends DunesServerException {

	private static final long serialVersionUID = 1L;

	public SDKModuleLicenseException(String message) {
		super(message);
	}
}

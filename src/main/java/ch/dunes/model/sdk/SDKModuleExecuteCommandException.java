package ch.dunes.model.sdk;

import ch.dunes.util.DunesServerException;

/**
 * A command sent to a plug-in failed, or the plug-in is not installed.
 */
public class SDKModuleExecuteCommandException extends DunesServerException {

	private static final long serialVersionUID = 1L;

	public SDKModuleExecuteCommandException(String message) {
		super(message);
	}
}

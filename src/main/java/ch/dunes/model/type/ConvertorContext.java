package ch.dunes.model.type;

import java.io.Serializable;

/**
 * How a conversion runs: Local on the server, next to the plug-ins, or Remote in a client, where
 * plug-in objects are only known through their finder results. A context may also restrict
 * object references to the objects the user is authorized to use.
 */
public class ConvertorContext implements Serializable {

	private static final long serialVersionUID = 1L;

	public enum Mode {
		Local, Remote
	}

	/**
	 * Shared across callers; its fields are final, so it never changes.
	 */
	public static final ConvertorContext REMOTE_CONTEXT = new ConvertorContext(Mode.Remote);

	private final Mode mode;
	private final boolean authorizedOnly;

	public ConvertorContext() {
		// The default is Local, with no authorization restriction.
		this(Mode.Local);
	}

	public ConvertorContext(Mode mode) {
		this(mode, false);
	}

	public ConvertorContext(Mode mode, boolean authorizedOnly) {
		this.mode = mode;
		this.authorizedOnly = authorizedOnly;
	}

	public Mode getMode() {
		return mode;
	}

	public boolean isAuthorizedOnly() {
		return authorizedOnly;
	}
}

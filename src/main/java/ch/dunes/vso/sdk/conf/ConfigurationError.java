/*
 * Serializable record of one validation finding: a severity, a message and a throwable given as
 * its cause, all fixed at construction.
 */
package ch.dunes.vso.sdk.conf;

import java.io.Serializable;

/**
 * A problem found by a plug-in when it validates its configuration.
 */
public class ConfigurationError implements Serializable {

	private static final long serialVersionUID = 1L;

	public enum Severity {
		Warning, Error
	}

	private final Severity severity;
	private final String message;
	private final Throwable cause;

	public ConfigurationError(Severity severity, String message, Throwable cause) {
		this.severity = severity;
		this.message = message;
		this.cause = cause;
	}

	public Severity getSeverity() {
		return severity;
	}

	public String getMessage() {
		return message;
	}

	public Throwable getCause() {
		return cause;
	}

	@Override
	public String toString() {
		// Shows only severity and message and leaves the cause out, e.g. "Error : Host missing".
		return severity + " : " + message;
	}
}

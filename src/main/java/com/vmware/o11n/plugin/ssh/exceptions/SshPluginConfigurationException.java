package com.vmware.o11n.plugin.ssh.exceptions;

/**
 * An SSH host configuration that cannot be stored or migrated.
 */
public class SshPluginConfigurationException extends Exception {

	private static final long serialVersionUID = 1L;

	public SshPluginConfigurationException(String message) {
		super(message);
	}

	/**
	 * Keeps the underlying failure as cause, so its stack trace stays with this exception.
	 */
	public SshPluginConfigurationException(String message, Throwable cause) {
		super(message, cause);
	}
}

/*
 * Unchecked exception that carries a message together with the throwable that caused it.
 */
package com.vmware.o11n.plugin.ad.connection;

public class ConnectionFailedException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public ConnectionFailedException(String message, Throwable cause) {
		super(message, cause);

	}
}

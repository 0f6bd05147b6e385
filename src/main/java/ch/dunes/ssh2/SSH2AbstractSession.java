package ch.dunes.ssh2;

import com.jcraft.jsch.JSchException;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * An SSH2 session that the caller opens explicitly, with a password or with a private key file.
 */
public abstract class SSH2AbstractSession extends AbstractSSH2 {

	/**
	 * @param host
	 *            The host name, optionally followed by <code>:port</code> (default port 22).
	 * @param username
	 */
	public SSH2AbstractSession(String host, String username) {
		// Passes no third argument; the host string may carry the port as ":port".
		super(host, username, null);
	}

	/**
	 * Takes the port as a separate argument instead of a ":port" suffix on the host.
	 */
	public SSH2AbstractSession(String host, String username, int port) {
		super(host, username, null, port);
	}

	/**
	 * Connects with password authentication.
	 * 
	 * @param password
	 * @throws JSchException
	 *             If the connection or the authentication fails.
	 */
	public void connectWithPassword(String password) throws JSchException {
		// Any current connection is dropped before the credentials change.
		disconnect();
		// No key path or passphrase, so only the password is offered.
		setCredentials(password, null, null);
		checkConnection();
	}

	/**
	 * Connects with public key authentication.
	 * 
	 * @param path
	 *            The private key file.
	 * @param passphrase
	 *            The passphrase of the private key, or <code>null</code> if it has none.
	 * @throws FileNotFoundException
	 *             If there is no private key file at the path.
	 * @throws JSchException
	 *             If the key cannot be read, or the connection or the authentication fails.
	 */
	public void connectWithIdentity(String path, String passphrase) throws JSchException, FileNotFoundException {
		// Checked before disconnecting, so a wrong path leaves an existing connection open.
		if (path == null || !new File(path).isFile()) {
			throw new FileNotFoundException("Private key file not found: '" + path + "'");
		}
		disconnect();
		// No password, so only the key file and its passphrase are offered.
		setCredentials(null, path, passphrase);
		checkConnection();
	}
}

package ch.dunes.ssh2;

import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;

import org.apache.log4j.Logger;

/**
 * Base of the SSH2 command objects: holds one SSH session to a host, opened when it is first
 * needed (and again after a disconnect) with the credentials given.
 */
public abstract class AbstractSSH2 {
	private static final Logger log = Logger.getLogger(AbstractSSH2.class);

	private static final int DEFAULT_PORT = 22;

	private final String host;
	private final int port;
	private final String username;
	private String password;
	private String identityPath;
	private String passphrase;
	private Session session;

	/**
	 * @param host
	 *            The host name, optionally followed by <code>:port</code> (default port 22).
	 * @param username
	 * @param password
	 */
	public AbstractSSH2(String host, String username, String password) {
		// For example, "host:2222" gives host "host" and port 2222, and "host" gives port 22.
		// "host:" or "host:x" throws NumberFormatException.
		this(hostName(host), username, password, port(host));
	}

	/**
	 * @param host
	 * @param username
	 * @param password
	 * @param port
	 */
	public AbstractSSH2(String host, String username, String password, int port) {
		this.host = host;
		this.username = username;
		this.password = password;
		// The host is used exactly as given; no ":port" suffix is parsed here.
		this.port = port;
	}

	// A host with a single colon names its port ("host:2222"); IPv6 literals have several colons.
	private static boolean hasPort(String host) {
		// The first colon must come after index 0, so a leading colon never counts as a port
		// separator.
		return host != null && host.indexOf(':') > 0 && host.indexOf(':') == host.lastIndexOf(':');
	}

	private static String hostName(String host) {
		return hasPort(host) ? host.substring(0, host.indexOf(':')) : host;
	}

	private static int port(String host) {
		return hasPort(host) ? Integer.parseInt(host.substring(host.indexOf(':') + 1)) : DEFAULT_PORT;
	}

	/**
	 * Called before the session is opened.
	 */
	protected abstract void preConnect();

	/**
	 * Called before the session is closed.
	 */
	protected abstract void preDisconnect();

	/**
	 * Sets the credentials used by the next connection: a password, or a private key file with
	 * its passphrase.
	 */
	protected void setCredentials(String password, String identityPath, String passphrase) {
		// Replaces all three values. A session that is already open keeps the credentials it was
		// opened with.
		this.password = password;
		this.identityPath = identityPath;
		this.passphrase = passphrase;
	}

	/**
	 * Opens the session unless it is open.
	 * 
	 * @throws JSchException
	 *             If there are no credentials, the host is unknown or unreachable, or the
	 *             authentication fails.
	 */
	protected synchronized void checkConnection() throws JSchException {
		// isConnected is checked so that a session that dropped is opened again.
		if (session != null && session.isConnected()) {
			return;
		}
		// Checked before preConnect, so the hook does not run when there is nothing to connect
		// with.
		if (password == null && identityPath == null) {
			throw new JSchException("No password or private key given to connect to " + host);
		}
		// Runs before every new session, reconnects included.
		preConnect();
		// A fresh JSch per connection, so identities added earlier do not pile up.
		JSch jsch = new JSch();
		if (identityPath != null) {
			// The passphrase may be null for a key that is not encrypted.
			jsch.addIdentity(identityPath, passphrase);
		}
		Session newSession = jsch.getSession(username, host, port);
		if (password != null) {
			newSession.setPassword(password);
		}
		// Answers the host key and password prompts
		newSession.setUserInfo(new SSH2UserKBI(username, password, null));
		newSession.connect();
		log.debug("Connected to " + username + "@" + host + ":" + port);
		// Assigned only after connect succeeds. After a failure the old field stays, and the next
		// call tries again.
		session = newSession;
	}

	/**
	 * @return The open session, connecting first if needed.
	 * @throws JSchException
	 *             If the connection fails.
	 */
	protected synchronized Session getSession() throws JSchException {
		checkConnection();
		return session;
	}

	/**
	 * Closes the session; the next command opens a new one.
	 */
	public synchronized void disconnect() {
		if (session != null) {
			// preDisconnect runs only when a session exists, and before it is closed.
			preDisconnect();
			session.disconnect();
			// Cleared so the next command goes through checkConnection and opens a new session.
			session = null;
		}
	}
}

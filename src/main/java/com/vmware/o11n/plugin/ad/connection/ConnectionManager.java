/*
 * Opens one bound LDAP connection from a server configuration and hands it back wrapped in a small
 * connection pool. getConnection first qualifies the user name with the configured default domain.
 * It then checks that the URL, user name and password are non-empty, builds the connection options
 * and picks a plain or SSL socket. Finally it connects to host and port, binds, and seeds a pool
 * that starts with 1 connection and grows to at most 3. The SSL socket factory passed to the
 * constructor is reused for every SSL connection this manager opens.
 */
package com.vmware.o11n.plugin.ad.connection;

import ch.dunes.common.object.Credentials;
import ch.dunes.common.object.interfaces.ICredentials;

import com.unboundid.ldap.sdk.AbstractConnectionPool;
import com.unboundid.ldap.sdk.LDAPConnection;
import com.unboundid.ldap.sdk.LDAPConnectionOptions;
import com.unboundid.ldap.sdk.LDAPConnectionPool;
import com.unboundid.ldap.sdk.LDAPException;
import com.vmware.o11n.plugin.ad.configuration.ServerConfiguration;

import javax.net.ssl.SSLSocketFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConnectionManager {

	public static final int DEFAULT_CONNECT_TIMEOUT_MILLIS = 30000;
	protected static Logger log = LoggerFactory.getLogger(ConnectionManager.class);
	private SSLSocketFactory sslSocketFactory;

	public ConnectionManager(SSLSocketFactory sslSocketFactory) {
		this.sslSocketFactory = sslSocketFactory;
	}

	public AbstractConnectionPool getConnection(ServerConfiguration cfg, ICredentials credentials) throws LDAPException {
		log.debug("Use specific LDAP configuration.");

		// Qualify the name before validating, so the emptiness checks below see the final user
		// name that will be sent in the bind.
		ICredentials cred = getCredentials(credentials, cfg.getDefaultDomain());
		notEmpty(cfg.getLdapUrl(), "Host URL can not be empty.");
		notEmpty(cred.getUsername(), "Username can not be empty.");
		notEmpty(cred.getPassword(), "Password can not be empty.");

		LDAPConnection conn;

		LDAPConnectionOptions opts = new LDAPConnectionOptions();
		opts.setFollowReferrals(cfg.getFollowReferrals());
		// A configuration without a timeout (null) falls back to 30000 ms.
		opts.setConnectTimeoutMillis(cfg.getConnectTimeoutMillis() == null ? DEFAULT_CONNECT_TIMEOUT_MILLIS : cfg
				.getConnectTimeoutMillis());

		if (cfg.getUseSSL()) {
			conn = new LDAPConnection(sslSocketFactory, opts);
		} else {
			conn = new LDAPConnection(opts);
		}

		conn.connect(cfg.getHost(), cfg.getPort());
		// Connect must come before bind, and the pool is built only after both succeed; a failed
		// connect or bind throws LDAPException before any pool exists.
		conn.bind(cred.getUsername(), cred.getPassword());
		LDAPConnectionPool connPool = new LDAPConnectionPool(conn, getInitialConnectionNum(), getMaxConnectionNum());
		connPool.setConnectionPoolName("AD " + cfg.getId() + " connections.");
		return connPool;
	}

	/**
	 * Qualifies a bare user name with the default domain, either as a UPN suffix
	 * (domain containing "@") or as a "DOMAIN\\user" prefix.
	 */
	private static ICredentials getCredentials(ICredentials cred, String defaultDomain) {
		if (cred.getUsername().contains("\\") || cred.getUsername().contains("@") || defaultDomain == null
				|| defaultDomain.isEmpty())
			return cred;

		if (defaultDomain.contains("@")) {
			return new Credentials(cred.getUsername() + defaultDomain, cred.getPassword());
		} else {
			return new Credentials(defaultDomain + "\\" + cred.getUsername(), cred.getPassword());
		}
	}

	private static int getInitialConnectionNum() {
		return 1;
	}

	private static int getMaxConnectionNum() {
		return 3;
	}

	private static void notEmpty(String object, String message) {
		// Both null and empty fail; a string of only spaces passes.
		if ((object == null || object.isEmpty()))
			throw new IllegalArgumentException(message);
	}
}

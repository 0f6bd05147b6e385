/*
 * Models one configured directory server as a root inventory item whose only child is a Domain
 * built from that server's root naming context. The LDAP connection pool and the Domain are
 * created lazily: every method that needs the domain first calls assureInitialized, which fetches
 * the pool from the plugin's connection manager and then resolves the naming context. The shared
 * fields connection and domain are read and written under the instance lock by the synchronized
 * methods. If setup fails, domain stays null and the next caller tries again.
 */
package com.vmware.o11n.plugin.ad.model;

import ch.dunes.ad.object.Domain;
import ch.dunes.common.MSException;
import ch.dunes.common.object.Base;
import ch.dunes.common.object.interfaces.IBase;
import ch.dunes.common.object.interfaces.ICredentials;
import ch.dunes.common.plugin.MSPluginFactory;
import ch.dunes.vso.sdk.api.HasChildrenResult;
import ch.dunes.vso.sdk.api.IPluginNotificationHandler;
import ch.dunes.vso.sdk.api.ScriptingFunction;

import com.unboundid.ldap.sdk.AbstractConnectionPool;
import com.unboundid.ldap.sdk.DN;
import com.unboundid.ldap.sdk.LDAPException;
import com.unboundid.ldap.sdk.SearchResultEntry;
import com.vmware.o11n.plugin.ad.configuration.ServerConfiguration;
import com.vmware.o11n.plugin.ad.ldap.LDAPClient;
import com.vmware.o11n.plugin.ad.util.FqId;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AdHost extends Base {

	protected static Logger log = LoggerFactory.getLogger(AdHost.class);

	public static final String FINDER_TYPE = "AdHost";

	private static final String REL_DOMAIN = "Domain";

	private final MSPluginFactory factory;

	private final ServerConfiguration config;
	/**
	 * Null means not yet initialized, or the last attempt failed; assureInitialized keys off this
	 * field.
	 */
	private Domain domain = null;
	private boolean isDefault;

	private AbstractConnectionPool connection;
	private ICredentials credentials;

	public AdHost(ICredentials credentials, IPluginNotificationHandler notificationHandler, MSPluginFactory factory,
			ServerConfiguration config) {
		// The item id is the "RootItem" type qualified by the configuration id, so it stays stable
		// across restarts while the configuration keeps its id.
		super(new FqId("RootItem", config.getId()), config.getLdapUrl(), notificationHandler);
		this.credentials = credentials;
		this.factory = factory;
		this.config = config;

		// defer actual initialization until it is the first used
	}

	/**
	 * May return null when the connection or naming-context lookup failed.
	 */
	public synchronized Domain getActiveDirectory() {
		assureInitialized();
		return domain;
	}

	@Override
	public IBase getParent() {
		return null;
	}

	@Override
	public void refresh() {
	}

	@Override
	public synchronized IBase findByTypeAndId(String typeName, FqId id) throws MSException {
		try {
			if (typeName == null) {
				return null;
			}

			assureInitialized();
			return domain.findByTypeAndId(typeName, id);
		} catch (RuntimeException e) {
			log.error("Error when trying to get object of type " + typeName + ". Error: " + e.getMessage(), e);
			return null;
		}
	}

	@Override
	public HasChildrenResult hasChildrenInRelation(String relationName) {
		// we always have a children
		return HasChildrenResult.Yes;
	}

	@Override
	public synchronized List<? extends IBase> findRelation(String relationName) {
		if (relationName.equals(REL_DOMAIN)) {
			assureInitialized();
			if (domain != null) {
				return Arrays.asList(domain);
			}
		}
		return Collections.emptyList();
	}

	@Override
	public String getFinderType() {
		return FINDER_TYPE;
	}

	@Override
	public String getName() {
		// A name "Corp" on the default host gives "Corp - default"; a null or empty name falls
		// back to the LDAP URL.
		if (config.getName() != null && !config.getName().isEmpty()) {
			return config.getName() + (isDefault ? " - default" : "");
		} else {
			return getUrl() + (isDefault ? " - default" : "");
		}
	}

	public String getUrl() {
		return config.getLdapUrl();
	}

	public ServerConfiguration getHostConfiguration() {
		return config;
	}

	@Override
	public synchronized void invalidate() {
		if (domain != null) {
			domain.invalidate();
		}
	}

	@ScriptingFunction("Retrieve LdapClient based on current host configuration settings.")
	public LDAPClient getLdapClient() throws LDAPException {
		assureInitialized();
		// Each call borrows a fresh connection from the pool and wraps it in a new client.
		return new LDAPClient(connection.getConnection());
	}

	public ICredentials getCredentials() {
		return credentials;
	}

	public boolean isDefault() {
		return isDefault;
	}

	public void setDefault(boolean isDefault) {
		this.isDefault = isDefault;
	}

	public void close() {
		if (connection != null && connection instanceof AbstractConnectionPool) {
			((AbstractConnectionPool) connection).close();
		}
	}

	/**
	 * Runs initConnection again on every call while domain is null, so a transient failure is
	 * retried on the next use.
	 */
	private synchronized void assureInitialized() {
		if (domain == null) {
			initConnection();
		}
	}

	private AbstractConnectionPool getLdapConnection() throws LDAPException {
		return factory.getPluginAdaptor().getConnectionManager().getConnection(config, credentials);
	}

	private void initConnection() {
		try {
			// The pool is stored before init runs, so it stays set even when resolving the naming
			// context then fails.
			connection = getLdapConnection();
			init();
		} catch (Exception e) {
			// Exceptions are logged with a localized message and not rethrown, leaving domain
			// null.
			log.error(MSPluginFactory.localErrorMessage.getResourceString("CREATING_INITIAL_LDAP_CONTEXT"), e);
		}
	}

	private void init() {
		if (connection != null) {
			try {
				DN namingContextDn = null;
				if (config.getLdapBase().isEmpty()) {
					// With no configured base, the server's rootDSE defaultNamingContext is used.
					namingContextDn = new DN(connection.getRootDSE().getAttributeValue("defaultNamingContext"));
				} else {
					// get the most specific naming context that the ldap base DN is
					// included in
					String[] namingContextDNs = connection.getRootDSE().getNamingContextDNs();
					if (namingContextDNs != null) {
						DN baseDn = new DN(config.getLdapBase());
						for (String checked : namingContextDNs) {
							// The true flag accepts equality, so a base equal to a naming context
							// matches it. With base "OU=x,DC=sub,DC=corp" and contexts "DC=corp"
							// and "DC=sub,DC=corp", both match and the deeper "DC=sub,DC=corp"
							// wins.
							if (baseDn.isDescendantOf(checked, true)) {
								DN chkDn = new DN(checked);
								if (namingContextDn == null) {
									namingContextDn = chkDn;
								} else if (chkDn.isDescendantOf(namingContextDn, true)) {
									namingContextDn = chkDn;
								}
							}
						}
					}
				}

				// When no naming context contains the base, no Domain is created.
				if (namingContextDn != null) {
					SearchResultEntry nc = connection.getEntry(namingContextDn.toString());

					// The domain id is the "ActiveDirectory" entry type under this host's id,
					// keyed by the naming context's DN.
					domain = new Domain(fqId.createEntryId("ActiveDirectory", nc.getDN()), config, connection, nc,
							notificationHandler, factory);
				}
			} catch (LDAPException e) {
				log.error("Error found initializing root naming context.", e);
			}
		}
	}
}

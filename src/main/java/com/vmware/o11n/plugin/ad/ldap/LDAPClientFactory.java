/*
 * Builds LDAPClient instances for scripts, taking the SSL socket factory from the plugin's adaptor
 * when SSL is requested. createScriptingSingleton builds a new factory on each call, and each
 * factory keeps the plugin factory it was given for later calls.
 */
package com.vmware.o11n.plugin.ad.ldap;

import ch.dunes.common.plugin.MSPluginFactory;
import ch.dunes.vso.sdk.api.IPluginFactory;
import ch.dunes.vso.sdk.api.ScriptingFunction;
import ch.dunes.vso.sdk.api.ScriptingParameter;

import com.unboundid.ldap.sdk.LDAPException;

import javax.net.ssl.SSLSocketFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Factory class for {@link LDAPClient} objects.
 *
 */
public class LDAPClientFactory {
	protected static final Logger log = LoggerFactory.getLogger(LDAPClientFactory.class);

	private final MSPluginFactory factory;

	public static LDAPClientFactory createScriptingSingleton(IPluginFactory factory) {
		return new LDAPClientFactory(factory);
	}

	private LDAPClientFactory(IPluginFactory factory) {
		// The cast is needed to reach getPluginAdaptor; it throws ClassCastException when the
		// plugin factory is not an MSPluginFactory.
		this.factory = (MSPluginFactory) factory;
	}

	@ScriptingFunction(value = "Creates a new LDAP connection that is established to the specified server "
		+ "and is authenticated as the specified user (via LDAP simple authentication).")
	public LDAPClient newLdapClient(
		@ScriptingParameter("host") String host,
		@ScriptingParameter("port") int port,
		@ScriptingParameter("bindDN") String bindDN,
		@ScriptingParameter("password") String bindPassword,
		@ScriptingParameter("useSSL") Boolean useSSL) throws LDAPException {
		SSLSocketFactory sslFactory = null;
		// useSSL is a Boolean so scripts may leave it out; null counts as false, and the null
		// check keeps unboxing from throwing NullPointerException.
		if (null != useSSL && useSSL) {
			sslFactory = factory.getPluginAdaptor().getSslSocketFactory();
		}
		return new LDAPClient(sslFactory, host, port, bindDN, bindPassword);
	}

}

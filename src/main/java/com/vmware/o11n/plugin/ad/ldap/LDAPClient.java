/*
 * Exposes an UnboundID LDAPConnection to workflow scripts: each method forwards to the one wrapped
 * connection and converts library types to and from the package's wrapper types. A client either
 * takes an existing connection or opens and binds one in its constructor. After that, connect,
 * bind, reconnect and close all act on that same connection, so later calls depend on its current
 * state. Other wrappers in the package reach the connection through the package-private delegate
 * field.
 */
package com.vmware.o11n.plugin.ad.ldap;

import ch.dunes.vso.sdk.api.ScriptingFunction;
import ch.dunes.vso.sdk.api.ScriptingParameter;

import com.unboundid.ldap.sdk.DereferencePolicy;
import com.unboundid.ldap.sdk.LDAPConnection;
import com.unboundid.ldap.sdk.LDAPConnectionStatistics;
import com.unboundid.ldap.sdk.LDAPException;
import com.unboundid.ldap.sdk.LDAPResult;
import com.unboundid.ldap.sdk.LDAPSearchException;
import com.unboundid.ldap.sdk.RootDSE;
import com.unboundid.ldap.sdk.SearchResultEntry;
import com.unboundid.ldap.sdk.SearchScope;

import java.util.Collection;
import java.util.List;

import javax.net.ssl.SSLSocketFactory;

/**
 * Delegate for {@link LDAPConnection}. Operations that throw {@link LDAPException} mostly return a
 * {@link LdapResultWrapper}. These can be used to easily check and retrieve information about a
 * successful LDAP operation. If the LDAP operation is not successful, an {@link LDAPException}
 * will be thrown.
 */
public class LDAPClient {

	/**
	 * Package-private so LdapRequestWrapper can pass the raw connection to library calls that need
	 * connection defaults; every operation in this class runs on this one connection.
	 */
	LDAPConnection delegate;

	/**
	 * Wraps a connection the caller already has; its connect and bind state is left as it is.
	 */
	public LDAPClient(LDAPConnection delegate) {
		this.delegate = delegate;
	}

	@ScriptingFunction(value = "Creates a new LDAP connection that is established to the specified server and "
		+ "is authenticated as the specified user (via LDAP simple authentication).")
	public LDAPClient(
		SSLSocketFactory sslFactory,
		String host,
		int port,
		String bindDN,
		String bindPassword) throws LDAPException {
		// Null connection options make the library use its defaults, and a null socket factory,
		// which LDAPClientFactory passes when SSL is off, gives a plain socket. The connection is
		// opened and bound with simple authentication before the constructor returns, so a failed
		// connect or bind throws LDAPException and no client is created.
		this.delegate =
			new LDAPConnection(sslFactory, null, host, port, bindDN, bindPassword);
	}

	@ScriptingFunction(value = "Establishes an unauthenticated connection to the directory server using the provided "
		+ "information.")
	public void connect(
		@ScriptingParameter("host") String host,
		@ScriptingParameter("port") int port,
		@ScriptingParameter("timeout") int timeout) throws LDAPException {
		// Opens the socket without binding, so operations run anonymously until bind is called;
		// the timeout is the connect timeout in milliseconds.
		this.delegate.connect(host, port, timeout);
	}

	@ScriptingFunction(value = "Attempts to re-establish a connection to the server and re-authenticate if appropriate.")
	public void reconnect() throws LDAPException {
		this.delegate.reconnect();
	}

	@ScriptingFunction(value = "Indicates whether this connection is currently established.")
	public boolean isConnected() {
		return this.delegate.isConnected();
	}

	@ScriptingFunction(value = "If this method is invoked while any operations are in progress on this connection, "
		+ "then the directory server may or may not abort processing for those operations, depending on the "
		+ "type of operation and how far along the server has already gotten while processing that operation. "
		+ "It is recommended that all active operations be abandoned, canceled, or allowed to complete before "
		+ "attempting to close an active connection.")
	public void close() {
		this.delegate.close();
	}

	@ScriptingFunction(value = "Retrieves the user-friendly name that has been assigned to this connection.")
	public String getConnectionName() {
		return this.delegate.getConnectionName();
	}

	@ScriptingFunction(value = "Specifies the user-friendly name that should be used for this connection. This name "
		+ "may be used in debugging to help identify the purpose of this connection.")
	public void setConnectionName(
		@ScriptingParameter("connectionName") String connectionName) {
		this.delegate.setConnectionName(connectionName);
	}

	/**
	 * getRootDSE, getDisconnectCause and getConnectionStatistics carry no ScriptingFunction
	 * annotation, unlike the other public methods here.
	 */
	public RootDSE getRootDSE() throws LDAPException {
		return this.delegate.getRootDSE();
	}

	@ScriptingFunction(value = "Retrieves the entry with the specified DN. The requested entry, or null if the "
		+ "target entry does not exist or no entry was returned (e.g., if the authenticated user does not have "
		+ "permission to read the target entry).")
	public EntryWrapper getEntry(
		@ScriptingParameter("dn") String dn,
		@ScriptingParameter("attributes") String[] attributes) throws LDAPException {
		// A null attribute list selects the overload without attributes, which asks for all user
		// attributes; otherwise only the named attributes are requested.
		if (attributes == null) {
			return EntryWrapper.wrap(this.delegate.getEntry(dn));
		} else {
			return EntryWrapper.wrap(this.delegate.getEntry(dn, attributes));
		}
	}

	@ScriptingFunction(value = "Processes an add operation with the provided information.")
	public LdapResultWrapper addAttribute(
		@ScriptingParameter("dn") String dn,
		@ScriptingParameter("attributes") Collection<AttributeWrapper> attributes)
		throws LDAPException {
		// The wrapped attributes are unwrapped into library attributes and sent as an LDAP add
		// request that creates a new entry at dn; an existing entry is not changed by it.
		return LdapResultWrapper.wrap(this.delegate.add(dn, AttributeWrapper
			.unwrap(attributes)));
	}

	@ScriptingFunction(value = "Processes an add operation with the provided information.")
	public LdapResultWrapper addEntry(
		@ScriptingParameter("entry") EntryWrapper entry) throws LDAPException {
		// Same add operation, with the DN and attributes taken from a prepared entry.
		return LdapResultWrapper.wrap(this.delegate.add(EntryWrapper.unwrap(entry)));
	}

	@ScriptingFunction(value = "The LDAP protocol specification forbids clients from attempting to perform a "
		+ "bind on a connection in which one or more other operations are already "
		+ "in progress. If a bind is attempted while any operations are in progress, "
		+ "then the directory server may or may not abort processing for those "
		+ "operations.")
	public LdapResultWrapper bind(
		@ScriptingParameter("bindDN") String bindDN,
		@ScriptingParameter("password") String password) throws LDAPException {
		// Rebinds this connection as bindDN; the new identity applies to every later operation on
		// the connection.
		return LdapResultWrapper.wrap(this.delegate.bind(bindDN, password));
	}

	@ScriptingFunction(value = "Deletes the entry with the specified DN.")
	public LdapResultWrapper delete(@ScriptingParameter("dn") String dn)
		throws LDAPException {
		return LdapResultWrapper.wrap(this.delegate.delete(dn));
	}

	@ScriptingFunction(value = "Deletes the entry with the specified DN.")
	public LdapResultWrapper deleteByDeleteRequest(
		DeleteRequestWrapper deleteRequest) throws LDAPException {
		// Sends the unwrapped library request, so any controls set on that request go to the
		// server with the delete.
		return LdapResultWrapper.wrap(this.delegate.delete(deleteRequest.unwrap()));
	}

	@ScriptingFunction(value = "Applies the provided modification to the specified entry.")
	public LdapResultWrapper modifyDN(
		@ScriptingParameter("dn") String dn,
		@ScriptingParameter("newRDN") String newRDN,
		@ScriptingParameter("deleteOldRDN") boolean deleteOldRDN,
		@ScriptingParameter("newSuperiorDN") String newSuperiorDN) throws LDAPException {
		// With a newSuperiorDN the entry is also moved under that parent; with null it is renamed
		// in place. Example: dn cn=a,ou=x,dc=ex with newRDN cn=b and newSuperiorDN ou=y,dc=ex
		// gives cn=b,ou=y,dc=ex, and with null gives cn=b,ou=x,dc=ex. deleteOldRDN decides whether
		// the old cn=a value is removed from the entry.
		if (newSuperiorDN != null) {
			return LdapResultWrapper.wrap(this.delegate.modifyDN(dn, newRDN, deleteOldRDN, newSuperiorDN));
		}
		return LdapResultWrapper.wrap(this.delegate.modifyDN(dn, newRDN,
			deleteOldRDN));
	}


	@ScriptingFunction(value = "Applies the provided modification to the specified entry.")
	public LDAPResult modify(
		@ScriptingParameter("dn") String dn,
		@ScriptingParameter("modificaitons") List<ModificationWrapper> mods) throws LDAPException {
		// Unlike the other write methods this returns the library LDAPResult itself, not an
		// LdapResultWrapper. All modifications in the list go out in one modify request, in list
		// order.
		return this.delegate.modify(dn, ModificationWrapper.unwrap(mods));
	}


	@ScriptingFunction(value = "Processes a search operation with the provided information. The search result "
		+ "entries and references will be collected internally and included in the SearchResult object that is returned. ")
	public SearchResultWrapper search(
		@ScriptingParameter("baseDN") String baseDN,
		@ScriptingParameter("searchScope") SearchScope scope,
		@ScriptingParameter("derefPolicy") DereferencePolicy derefPolicy,
		@ScriptingParameter("sizeLimit") int sizeLimit,
		@ScriptingParameter("timeLimit") int timeLimit,
		@ScriptingParameter("filter") String filter,
		@ScriptingParameter("attributes") String[] attributes
	) throws LDAPSearchException {
		// typesOnly is fixed to false so attribute values come back, not just names. A null
		// attribute list becomes an empty array, which in LDAP asks for all user attributes.
		// sizeLimit and timeLimit (in seconds) are sent to the server, where zero requests no
		// limit.
		return SearchResultWrapper.wrap(this.delegate.search(baseDN, scope,
			derefPolicy, sizeLimit, timeLimit, false, filter, attributes == null ? new String[0] : attributes));
	}

	@ScriptingFunction(value = "Processes a search operation with the provided information. The search result "
		+ "entries and references will be collected internally and included in the SearchResult object that is returned. ")
	public SearchResultWrapper searchBySearchRequest(
		@ScriptingParameter("searchRequest") SearchRequestWrapper searchRequest) throws LDAPSearchException {
		// Reads the request wrapper's delegate directly through package access, so every setting
		// and control on the wrapped SearchRequest is used as it is.
		return SearchResultWrapper.wrap(this.delegate.search(searchRequest.delegate));
	}


	@ScriptingFunction(value = "Processes a search operation with the provided information. It is expected that at "
		+ "most one entry will be returned from the search, and that no additional content "
		+ "from the successful search result (e.g., diagnostic message or response controls) "
		+ "are needed.")
	public EntryWrapper searchForEntry(
		@ScriptingParameter("dn") String baseDN,
		@ScriptingParameter("searchScope") SearchScope scope,
		@ScriptingParameter("timeLimit") int timeLimit,
		@ScriptingParameter("filter") String filter,
		@ScriptingParameter("attributes") String[] attributes)
		throws LDAPSearchException {
		// Dereferencing is fixed to NEVER and typesOnly to false; this form takes no size limit
		// argument.
		SearchResultEntry entry = this.delegate.searchForEntry(baseDN, scope,
			DereferencePolicy.NEVER, timeLimit, false, filter, attributes);
		// When no entry matches, the result is null rather than a wrapper, so scripts must test
		// for null.
		return entry == null ? null : new EntryWrapper(entry);
	}

	@ScriptingFunction(value = "Retrieves the disconnect message for this connection, which may provide additional "
		+ "information about the reason for the disconnect, if available.")
	public String getDisconnectMessage() {
		return this.delegate.getDisconnectMessage();
	}

	public Throwable getDisconnectCause() {
		return this.delegate.getDisconnectCause();
	}

	@ScriptingFunction(value = "Retrieves the time that this connection was established in the number of "
		+ "milliseconds since January 1, 1970 UTC (the same format used by System.currentTimeMillis.")
	public long getConnectTime() {
		return this.delegate.getConnectTime();
	}

	@ScriptingFunction(value = "Retrieves the time that this connection was last used to send or receive an "
		+ "LDAP message. The value will represent the number of milliseconds since "
		+ "January 1, 1970 UTC (the same format used by System.currentTimeMillis.")
	public long getLastCommunicationTime() {
		return this.delegate.getLastCommunicationTime();
	}

	public LDAPConnectionStatistics getConnectionStatistics() {
		return this.delegate.getConnectionStatistics();
	}

	@Override
	public String toString() {
		return this.delegate.toString();
	}
}

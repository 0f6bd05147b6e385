package com.vmware.o11n.plugin.ad.ldap;

import ch.dunes.vso.sdk.api.ScriptingFunction;
import ch.dunes.vso.sdk.api.ScriptingParameter;

import com.unboundid.ldap.sdk.Control;
import com.unboundid.ldap.sdk.DereferencePolicy;
import com.unboundid.ldap.sdk.Filter;
import com.unboundid.ldap.sdk.LDAPException;
import com.unboundid.ldap.sdk.SearchRequest;
import com.unboundid.ldap.sdk.SearchScope;

import java.util.List;

/**
 * Scripting-facing wrapper over an UnboundID search request; every accessor reads or writes the
 * wrapped request directly, so changes made here are seen by anything else holding that request.
 */
public class SearchRequestWrapper extends LdapRequestWrapper<SearchRequest> {

	/**
	 * Creates a new wrapper around the provided search request.
	 * 
	 * @param delegate The search request to wrap.
	 */
	public SearchRequestWrapper(SearchRequest delegate) {
		super(delegate);
	}

	/**
	 * Factory method for creating new LdapSearchRequest instances from
	 * provided info.
	 *
	 * @param baseDN The base DN for the search.
	 * @param filter The filter for the search.
	 * @param scope The search scope.
	 * @param attributes The attributes to return.
	 * @param derefPolicy The dereference policy.
	 * @param sizeLimit The size limit.
	 * @param timeLimit The time limit.
	 * @param typesOnly The typesOnly flag.
	 * @return A new LdapSearchRequest.
	 * @throws LDAPException If a problem occurs.
	 */
	@ScriptingFunction("Factory method for creating new LdapSearchRequest instances from provided info.")
	public static SearchRequestWrapper createRequest (String baseDN,
            String filter,
            SearchScope scope,
            String[]   attributes,
            DereferencePolicy derefPolicy,
            int        sizeLimit,
            int        timeLimit,
            boolean    typesOnly) throws LDAPException
            {
		// The two leading nulls are the search result listener and the request controls, so
		// results are collected in the returned result and no controls are attached. The filter
		// string is parsed here, so a malformed filter throws LDAPException before any request
		// object exists.
		return new SearchRequestWrapper(new SearchRequest(null, null, baseDN, scope, derefPolicy, sizeLimit, timeLimit, typesOnly, Filter.create(filter), attributes));
            }

	/**
	 * Retrieves the base DN for this search request.
	 *
	 * @return The base DN for this search request.
	 */
	@ScriptingFunction("Retrieves the base DN for this search request")
	public String getBaseDN() {
		return delegate.getBaseDN();
	}

	/**
	 * Specifies the base DN for this search request.
	 *
	 * @param baseDN The base DN for this search request.
	 */
	@ScriptingFunction("Specifies the base DN for this search request.")
	public void setBaseDN(@ScriptingParameter("baseDN") String baseDN) {
		delegate.setBaseDN(baseDN);
	}

	/**
	 * Retrieves the dereference policy for this search request.
	 *
	 * @return The dereference policy for this search request.
	 */
	public DereferencePolicy getDereferencePolicy() {
		return delegate.getDereferencePolicy();
	}

	/**
	 * Retrieves the maximum number of entries that should be returned by the
	 * server when processing this search request.
	 *
	 * @return The maximum number of entries that should be returned by the
	 *         server, or zero if no limit should be enforced.
	 */
	@ScriptingFunction("Retrieves the maximum number of entries that should be returned by the server when processing this search request.")
	public int getSizeLimit() {
		return delegate.getSizeLimit();
	}

	/**
	 * Specifies the maximum number of entries that should be returned by the
	 * server when processing this search request.
	 *
	 * @param sizeLimit The maximum number of entries that should be returned
	 *            by the server when processing this search request.  A value
	 *            of zero indicates that there should be no limit.
	 */
	@ScriptingFunction("Specifies the maximum number of entries that should be returned by the server when processing this search request. A value of zero indicates that there should be no limit.")
	public void setSizeLimit(@ScriptingParameter("sizeLimit") int sizeLimit) {
		delegate.setSizeLimit(sizeLimit);
	}

	/**
	 * Retrieves the scope for this search request.
	 *
	 * @return The scope for this search request.
	 */
	@ScriptingFunction("Retrieves the scope for this search request.")
	public SearchScope getScope() {
		return delegate.getScope();
	}

	/**
	 * Specifies the scope for this search request.
	 *
	 * @param scope The scope for this search request.
	 */
	@ScriptingFunction("Specifies the scope for this search request.")
	public void setScope(SearchScope scope) {
		delegate.setScope(scope);
	}

	/**
	 * Specifies the dereference policy that should be used by the server for
	 * any aliases encountered during search processing.
	 *
	 * @param derefPolicy The dereference policy that should be used by the
	 *            server when processing this search request.
	 */
	@ScriptingFunction("Specifies the dereference policy that should be used by the server for any aliases encountered during search processing.")
	public void setDerefPolicy(DereferencePolicy derefPolicy) {
		delegate.setDerefPolicy(derefPolicy);
	}

	/**
	 * Creates a new instance of this LDAP request that may be modified without
	 * impacting this request.  The provided controls will be used for the new
	 * request instead of duplicating the controls from this request.
	 *
	 * @param controls The set of controls to include in the duplicated
	 *                 request.  It may be {@code null} or empty if no controls
	 *                 are needed.
	 *
	 */
	@ScriptingFunction("Creates a new instance of this LDAP request that may be modified without impacting this request. The provided controls will be used for the new request instead of duplicating the controls from this request.")
	public SearchRequestWrapper duplicate(@ScriptingParameter("controls") Control[] controls) {
		// Passing null or an empty array gives a copy with no controls; the controls of this
		// request are never carried over.
		return new SearchRequestWrapper(delegate.duplicate(controls));
	}

	@ScriptingFunction("Specifies whether the server should return only attribute names in matching entries, rather than both names and values.")
	public void setTypesOnly(@ScriptingParameter("typesOnly") boolean typesOnly) {
		delegate.setTypesOnly(typesOnly);
	}

	@ScriptingFunction("Specifies the set of requested attributes to include in matching entries.")
	public void setAttributes(@ScriptingParameter("attributes") List<String> attributes) {
		// Replaces the whole requested attribute set rather than adding to it.
		delegate.setAttributes(attributes);
	}

	@ScriptingFunction("Retrieves the set of requested attributes to include in matching entries.")
	public List<String> getAttributeList() {
		// Reflects the list as set on the wrapped request, including any changes made through
		// setAttributes.
		return delegate.getAttributeList();
	}

	@ScriptingFunction("Indicates whether the server should return only attribute names in matching entries, rather than both names and values.")
	public boolean typesOnly() { return delegate.typesOnly(); }

	@ScriptingFunction("Specifies the filter that should be used to identify matching entries.")
	public void setFilter(@ScriptingParameter("filter") String filter) throws LDAPException { delegate.setFilter(filter); }

	@ScriptingFunction("Retrieves the maximum length of time in seconds that the server " +
			"should spend processing this search request.")
	public int getTimeLimitSeconds() { return delegate.getTimeLimitSeconds(); }

	@ScriptingFunction("Specifies the maximum length of time in seconds that the server " +
			"should spend processing this search request. A value of zero indicates that there " +
			"should be no limit.")
	public void setTimeLimitSeconds(@ScriptingParameter("timeLimit") int timeLimit) {
		// Zero means no limit. The value is sent to the server, so it bounds server processing
		// time, not client wait time.
		delegate.setTimeLimitSeconds(timeLimit);
	}


}

package com.vmware.o11n.plugin.ad.ldap;

import ch.dunes.vso.sdk.api.ScriptingFunction;
import ch.dunes.vso.sdk.api.ScriptingParameter;

import com.unboundid.ldap.sdk.LDAPException;
import com.unboundid.ldap.sdk.ResultCode;
import com.unboundid.ldap.sdk.SearchResult;
import com.unboundid.ldap.sdk.SearchResultEntry;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Serializable as declared, but it holds a SearchResult whose own serializability decides whether
 * serializing an instance actually succeeds.
 */
public class SearchResultWrapper implements Serializable {

	private static final long serialVersionUID = 1L;
	private SearchResult delegate;

	public SearchResultWrapper(SearchResult delegate) {
		this.delegate = delegate;
	}

	/**
	 * Package-level helper that maps a null result to null, so callers do not need their own null
	 * check.
	 */
	static SearchResultWrapper wrap(SearchResult search) {
		return search!= null? new SearchResultWrapper(search): null;
	}

	/**
	 * Retrieves the number of matching entries returned for the search
	 * operation.
	 *
	 * @return The number of matching entries returned for the search
	 *         operation.
	 */
	@ScriptingFunction("Retrieves the number of matching entries returned for the search operation.")
	public int getEntryCount() {
		return delegate.getEntryCount();
	}

	/**
	 * Retrieves the number of search references returned for the
	 * search operation.  This may be zero even if search references were
	 * received if the connection used when processing the search was configured
	 * to automatically follow referrals.
	 *
	 * @return  The number of search references returned for the search
	 *          operation.
	 */
	@ScriptingFunction("Retrieves the number of search references returned for the " +
			"search operation. This may be zero even if search references were " +
			"received if the connection used when processing the search was configured " +
			"to automatically follow referrals.")
	public int getReferenceCount() {
		return delegate.getReferenceCount();
	}

	/**
	 * Retrieves the {@code SearchResultEntry} objects returned from the search,
	 * each wrapped.  This will only be available if a
	 * {@code SearchResultListener} was not used during the search.
	 *
	 * @return  The wrapped entries returned from the search.
	 */
	@ScriptingFunction("Retrieves the search result entry with the specified DN from the set of " +
			"entries returned. This will only be available if a SearchResultListener " +
			"was not used during the search.")
	public List<EntryWrapper> getSearchEntries() {
		// The wrapped result supplies this list; if a listener consumed the entries during the
		// search, the wrapped result has no list and an empty one is returned. Each call builds a
		// new list of new wrappers, so wrappers from separate calls are not the same objects.
		List<SearchResultEntry> entries = delegate.getSearchEntries();
		if (entries == null) {
			return new ArrayList<EntryWrapper>();
		}
		List<EntryWrapper> result = new ArrayList<EntryWrapper>(entries.size());
		for (SearchResultEntry entry : entries) {
			result.add(wrapResult(entry));
		}

		return result;
	}

	/**
	 * Retrieves the {@code SearchResultEntry} with the specified DN from the set of
	 * entries returned.  This will only be available if a {@code SearchResultListener}
	 * was not used during the search.
	 *
	 * @param dn  The DN for which to retrieve the entry.  It may or may not
	 *            include leading and/or trailing spaces that should be ignored.
	 *
	 * @return  The {@code SearchResultEntry} with the specified DN, or {@code null}
	 *          if it was not returned from the search.
	 *
	 * @throws  LDAPException  If a problem occurs while attempting to parse the
	 *                         given entry DN.
	 */
	@ScriptingFunction("Retrieves the search result entry with the specified DN from the set of " +
			"entries returned. This will only be available if a SearchResultListener " +
			"was not used during the search.")
	public EntryWrapper getSearchEntry (@ScriptingParameter("dn") String dn) throws LDAPException {
		// DN parsing happens in the wrapped result, so a malformed DN throws LDAPException. A DN
		// that was not returned gives null rather than an exception.
		return wrapResult(delegate.getSearchEntry(dn));
	}

	/**
	 * Retrieves the result code from the response.
	 *
	 * @return The result code from the response.
	 */
	@ScriptingFunction("Retrieves the result code from the response.")
	public final ResultCode getResultCode() {
		return delegate.getResultCode();
	}

	/**
	 * Retrieves the diagnostic message from the response, if available.
	 *
	 * @return The diagnostic message from the response, or {@code null} if the
	 *         diagnostic message is not available.
	 */
	@ScriptingFunction("Retrieves the diagnostic message from the response, if available.")
	public final String getDiagnosticMessage() {
		return delegate.getDiagnosticMessage();
	}

	/**
	 * Retrieves the matched DN from the response, if available.
	 *
	 * @return The matched DN from the response, or {@code null} if the matched
	 *         DN is not available.
	 */
	@ScriptingFunction("Retrieves the matched DN from the response, if available.")
	public final String getMatchedDN() {
		return delegate.getMatchedDN();
	}

	/**
	 * Retrieves a list containing the search references returned from the
	 * search operation.  May be empty even if search references were received
	 * if the connection used when processing the search was configured to
	 * automatically follow referrals.
	 *
	 * @return  A list containing the search references returned from the search
	 *          operation if they were provided, or {@code null} if they
	 *          were not populated for any reason.  It may also be {@code null} if
	 *          no search references were returned.
	 */
	@ScriptingFunction("Retrieves a list containing the search references returned from " +
			"the search operation. May be empty even if search references were received " +
			"if the connection used when processing the search was configured to " +
			"automatically follow referrals.")
	public List<SearchResultReferenceWrapper> getSearchReferences() {
		// A null reference list from the result stays null here instead of becoming an empty list.
		return SearchResultReferenceWrapper.wrap(delegate.getSearchReferences());
	}

	@Override
	public String toString() {
		return delegate.toString();
	}

	/**
	 * Exposes the unwrapped result so Java code, such as paged-results control extraction, can
	 * reach the SDK object directly.
	 */
	public SearchResult getDelegate() {
		return delegate;
	}

	// helper method to wrap entry
	private EntryWrapper wrapResult(SearchResultEntry entry) {
		return entry == null ? null : new EntryWrapper(entry);
	}
}

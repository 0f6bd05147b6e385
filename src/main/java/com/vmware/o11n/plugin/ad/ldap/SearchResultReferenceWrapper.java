package com.vmware.o11n.plugin.ad.ldap;

import ch.dunes.vso.sdk.api.ScriptingFunction;

import com.unboundid.ldap.sdk.SearchResultReference;

import java.util.ArrayList;
import java.util.List;

/**
 * A wrapper class around the internal {@code SearchResultReference} object to make it more usable within vCO.
 */
public class SearchResultReferenceWrapper {

	/**
	 * Package-visible and mutable, so code in this package can swap the wrapped reference after
	 * construction.
	 */
	SearchResultReference delegate;

	public SearchResultReferenceWrapper(SearchResultReference searchReference) {
		delegate = searchReference;
	}

	/**
	 * Retrieves the message ID for the LDAP result message from the server
	 * containing this reference.
	 * 
	 * @return The message ID for the LDAP result message from the server
	 *         containing this reference.
	 */
	public int getMessageID() {
		// Not exposed to scripts; it is kept for Java callers inside the plugin.
		return delegate.getMessageID();
	}

	/**
	 * Retrieves the set of referral URLs for this search result reference.
	 * 
	 * @return The set of referral URLs for this search result reference.
	 */
	@ScriptingFunction("Retrieves the set of referral URLs for this search result reference.")
	public String[] getReferralURLs() {
		return delegate.getReferralURLs();
	}

	/**
	 * Keeps null distinct from empty. A null input list returns null, and an empty list returns a
	 * new empty list. Elements are wrapped one to one in the same order, and a null element
	 * becomes a wrapper around null.
	 */
	public static List<SearchResultReferenceWrapper> wrap(List<SearchResultReference> searchReferences) {
		if (searchReferences == null) {
			return null;
		}

		ArrayList<SearchResultReferenceWrapper> result = new ArrayList<SearchResultReferenceWrapper>(searchReferences.size());
		for (SearchResultReference e: searchReferences) {
			result.add(new SearchResultReferenceWrapper(e));
		}
		return result;
	}


}

package com.vmware.o11n.plugin.ad.ldap.controll;

import ch.dunes.vso.sdk.api.ScriptingFunction;

import com.unboundid.asn1.ASN1Exception;
import com.unboundid.asn1.ASN1OctetString;
import com.unboundid.ldap.sdk.LDAPException;
import com.unboundid.ldap.sdk.controls.SimplePagedResultsControl;
import com.unboundid.util.ByteStringBuffer;
import com.vmware.o11n.plugin.ad.ldap.SearchResultWrapper;

public class SimplePagedResultsControlWrapper extends LdapControl<SimplePagedResultsControl> {

	public SimplePagedResultsControlWrapper(SimplePagedResultsControl delegate) {
		super(delegate);
	}

    /**
     * Creates a new control with the provided information.
     *
     * @param  pageSize     The size for this page control.
     * @param  cookie       The encoded cookie for this page control.
     * @param  isCritical   Indicates whether this control should be considered
     *                      critical.
     *
     * @throws ASN1Exception if an error occurs while decoding the provided
     *                      encoded cookie.
     */
    public SimplePagedResultsControlWrapper (int pageSize, byte[] cookie, boolean isCritical)
            throws ASN1Exception
	{
		// The cookie argument is an encoded octet-string element, such as one produced by
		// getCookieBytes, and not the raw cookie value. It is decoded before use, and null means
		// no cookie.
		super(new SimplePagedResultsControl(pageSize, cookie == null ? null : ASN1OctetString.decodeAsOctetString(cookie), isCritical));
	}

	/**
	 * Extracts a simple paged results response control from the provided
	 * result.
	 *
	 * @param  result  The result to be parsed.
	 *
	 * @return The parsed simple paged results response control, or
	 *         {@code null} if the result did not contain a simple paged
	 *         results response control.
	 *
	 * @throws LDAPException  If a problem is encountered while attempting to
	 *                        decode the simple paged results response control
	 *                        contained in the provided result.
	 */
	@ScriptingFunction("Extracts a simple paged results response control from the provided result.")
	public static SimplePagedResultsControlWrapper get(SearchResultWrapper result) throws LDAPException {
		// Reads the controls of the underlying SearchResult. Passing a null wrapper throws
		// NullPointerException before any decoding takes place.
		SimplePagedResultsControl decode = SimplePagedResultsControl.get(result.getDelegate());
		return decode != null ? new SimplePagedResultsControlWrapper(decode) : null;
	}

	@ScriptingFunction("Retrieves the size for this paged results control. "
			+ "For a request control, it may be used to specify the number of entries that should be"
			+ " included in the next page of results. For a response control, it may be used to"
			+ " specify the estimated number of entries in the complete result set.")
	public int getSize() {
		return delegate.getSize();
	}

	/**
     * Retrieves the raw byte encoded cookie for this control, which may be used
     * in a subsequent request to resume reading entries from the next page of
     * results.  The value should have a length of zero when used to retrieve
     * the first page of results for a given search, and also in the response
     * from the server when there are no more entries to send.  It should be
     * non-empty for all other conditions.
     *
     * @return  The encoded cookie for this control.
     */
	@ScriptingFunction("Retrieves the cookie for this control, which may be used "
			+ "in a subsequent request to resume reading entries from the next page of "
			+ "results. The value should have a length of zero when used to retrieve the "
			+ "first page of results for a given search, and also in the response from the "
			+ "server when there are no more entries to send. It should be non-empty for all "
			+ "other conditions.")
	public byte[] getCookieBytes() {
		// Returns the full encoded element, including type and length bytes, not just the cookie
		// content. This is the format the byte-array constructor expects to decode, so the two
		// round-trip.
		ByteStringBuffer encoded = new ByteStringBuffer();
		delegate.getCookie().encodeTo(encoded);
		return encoded.toByteArray();
	}

	/**
     * Retrieves the cookie for this control, which may be used in a subsequent
     * request to resume reading entries from the next page of results.  The
     * value should have a length of zero when used to retrieve the first page
     * of results for a given search, and also in the response from the server
     * when there are no more entries to send.  It should be non-empty for all
     * other conditions.
     *
     * @return  The cookie for this control, or {@code null} if one was not
     *          provided.
     */
	@ScriptingFunction("Retrieves the cookie for this control, which may be used "
			+ "in a subsequent request to resume reading entries from the next page of "
			+ "results. The value should have a length of zero when used to retrieve the "
			+ "first page of results for a given search, and also in the response from the "
			+ "server when there are no more entries to send. It should be non-empty for all "
			+ "other conditions.")
	public ASN1OctetString getCookie() {
		return delegate.getCookie();
	}

	@ScriptingFunction("Indicates whether there are more results to return as part of this search")
	public boolean moreResultsToReturn() {
		// Based on the cookie, so an empty cookie in a response means no further pages.
		return delegate.moreResultsToReturn();
	}

}

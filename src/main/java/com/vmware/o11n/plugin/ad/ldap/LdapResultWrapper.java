/*
 * Presents an UnboundID LDAPResult to scripts as a read-only view of its result code, diagnostic
 * message, matched DN and referral URLs. LDAPClient builds these through wrap after each write
 * operation.
 */
package com.vmware.o11n.plugin.ad.ldap;

import ch.dunes.vso.sdk.api.ScriptingFunction;

import com.unboundid.ldap.sdk.LDAPResult;
import com.unboundid.ldap.sdk.ResultCode;

/**
 * Delegate for {@link LDAPResult} with additional methods to simplify usage
 */
public class  LdapResultWrapper {

	LDAPResult delegate;

	public LdapResultWrapper(LDAPResult delegate) {
		this.delegate = delegate;
	}

	static LdapResultWrapper wrap(LDAPResult delegate){
		// A missing result maps to null instead of an empty wrapper, so callers can test the
		// return for null; otherwise each getter would throw NullPointerException on a null
		// delegate.
		return (null == delegate) ? null : new LdapResultWrapper(delegate);
	}

	@ScriptingFunction(value = "Retrieves the result code from the response.")
	public final ResultCode getResultCode() {
		return delegate.getResultCode();
	}

	@ScriptingFunction(value = "Retrieves the diagnostic message from the response, if available.")
	public final String getDiagnosticMessage() {
		return delegate.getDiagnosticMessage();
	}

	@ScriptingFunction(value = "Retrieves the matched DN from the response, if available.")
	public final String getMatchedDN() {
		return delegate.getMatchedDN();
	}

	@ScriptingFunction(value = "Retrieves the set of referral URLs from the response, if available.")
	public final String[] getReferralURLs() {
		return delegate.getReferralURLs();
	}

	@ScriptingFunction(value = " Retrieves a string representation of this LDAP result, consisting of the result "
		+ "code, diagnostic message (if present), matched DN (if present), and referral URLs (if present).")
	public final String getResultString(){
		return delegate.getResultString();
	}

}

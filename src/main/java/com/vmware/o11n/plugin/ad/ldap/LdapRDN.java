/*
 * Wraps an UnboundID RDN, built either from a string such as cn=Jo or from one attribute name and
 * value, and serves as the component type of LdapDN. equals and hashCode follow the wrapped RDN,
 * so wrappers of equal RDNs match each other in sets and maps.
 */
package com.vmware.o11n.plugin.ad.ldap;

import com.unboundid.ldap.sdk.LDAPException;
import com.unboundid.ldap.sdk.RDN;

public class LdapRDN {

	private RDN delegate;

	public LdapRDN(RDN delegate) {
		this.delegate = delegate;
	}

	public static LdapRDN fromString(String rdnString) throws LDAPException {
		return new LdapRDN(new RDN(rdnString));
	}

	public static LdapRDN fromNameValue(String attributeName, String attributeValue) {
		return new LdapRDN(new RDN(attributeName, attributeValue));
	}

	public String[] getAttributeNames() {
		return this.delegate.getAttributeNames();
	}

	public String[] getAttributeValues() {
		return this.delegate.getAttributeValues();
	}

	@Override
	public String toString() {
		return delegate.toString();
	}

	public String toNormalizedString() {
		return delegate.toNormalizedString();
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof LdapRDN) {
			return this.delegate.equals(((LdapRDN) o).getDelegate());
		}
		return false;
	}

	@Override
	public int hashCode() {
		return this.delegate.hashCode();
	}

	public RDN getDelegate() {
		return this.delegate;
	}
}

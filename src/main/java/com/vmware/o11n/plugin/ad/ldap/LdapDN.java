/*
 * Wraps an UnboundID DN for scripts. It can be built from a string, from a list of LdapRDN, or
 * from an RDN plus a parent DN, and it returns its parts as LdapRDN or LdapDN wrappers. Equality
 * and hashing follow the wrapped DN, so wrappers of equal DNs are equal and hash alike.
 */
package com.vmware.o11n.plugin.ad.ldap;

import com.unboundid.ldap.sdk.DN;
import com.unboundid.ldap.sdk.LDAPException;
import com.unboundid.ldap.sdk.RDN;

import java.util.ArrayList;
import java.util.List;

/**
 * Delegate for {@link DN} with additional methods to simplify usage
 */
public class LdapDN {
	DN delegate;

	public static LdapDN fromRdns(List<LdapRDN> rdns) {
		return new LdapDN(new DN(unwrap(rdns)));
	}

	public static LdapDN fromParentDn(LdapRDN rdn, LdapDN parentDN) {
		// The rdn becomes the leftmost component: rdn ou=x with parent dc=ex,dc=com gives
		// ou=x,dc=ex,dc=com.
		return new LdapDN(new DN(rdn.getDelegate(), parentDN.getDelegate()));
	}

	public static LdapDN fromString(String dnString) throws LDAPException {
		return new LdapDN(new DN(dnString));
	}

	public LdapDN(DN delegate) {
		this.delegate = delegate;
	}

	public String getRDNString() {
		return delegate.getRDNString();
	}

	public LdapRDN getRDN() {
		RDN rdn = this.delegate.getRDN();
		// Null when the DN has no RDN, as with the null DN.
		return rdn == null ? null : new LdapRDN(rdn);
	}

	public LdapRDN[] getRDNs() {
		return wrap(this.delegate.getRDNs());
	}

	private LdapRDN[] wrap(RDN[] rdNs) {
		// A null array stays null; otherwise each RDN is wrapped in the same order.
		if (rdNs == null)
			return null;
		LdapRDN[] res = new LdapRDN[rdNs.length];
		for (int i = 0; i < rdNs.length; i++) {
			res[i] = new LdapRDN(rdNs[i]);
		}
		return res;
	}

	public String[] getRDNStrings() {
		return this.delegate.getRDNStrings();
	}

	public boolean isNullDN() {
		return this.delegate.isNullDN();
	}

	public LdapDN getParent() {
		DN parent = this.delegate.getParent();
		return parent == null ? null : new LdapDN(parent);
	}

	public String getParentString() {
		return this.delegate.getParentString();
	}

	public boolean isAncestorOf(LdapDN dn, boolean allowEquals) {
		return this.delegate.isAncestorOf(dn.getDelegate(), allowEquals);
	}

	public boolean isDescendantOf(LdapDN dn, boolean allowEquals) {
		return this.delegate.isDescendantOf(dn.getDelegate(), allowEquals);
	}

	public String toNormalizedString() {
		return this.delegate.toNormalizedString();
	}

	public DN getDelegate() {
		return this.delegate;
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof LdapDN) {
			return this.delegate.equals(((LdapDN) o).delegate);
		}
		return false;
	}

	@Override
	public int hashCode() {
		return this.delegate.hashCode();
	}

	@Override
	public String toString() {
		return this.delegate.toString();
	}

	private static List<RDN> unwrap(List<LdapRDN> rdns) {
		// Null stays null; otherwise order is kept, since the first RDN in the list is the
		// leftmost one in the DN.
		if (rdns == null) {
			return null;
		}
		ArrayList<RDN> res = new ArrayList<RDN>(rdns.size());
		for (LdapRDN e : rdns) {
			res.add(e.getDelegate());
		}
		return res;
	}
}

package ch.dunes.common.plugin.ssl;

import javax.naming.InvalidNameException;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;
import javax.security.auth.x500.X500Principal;

/**
 * Reads the name parts of a certificate subject or issuer. A part the name lacks reads as "".
 */
public class X500PrincipalHelper {

	private final LdapName name;

	public X500PrincipalHelper(X500Principal principal) {
		try {
			name = new LdapName(principal.getName(X500Principal.RFC2253));
		} catch (InvalidNameException e) {
			// An X500Principal always gives a valid RFC 2253 name.
			throw new IllegalArgumentException(e);
		}
	}

	public String getCN() {
		return get("CN");
	}

	public String getO() {
		return get("O");
	}

	public String getOU() {
		return get("OU");
	}

	public String getC() {
		return get("C");
	}

	/**
	 * The most specific value (the leftmost in the name) of the given type.
	 */
	private String get(String type) {
		// LdapName counts RDNs from the right. In "CN=a,OU=b,O=c,C=CH", index 0 is C=CH and index
		// 3 is CN=a, so counting down finds the leftmost first.
		for (int i = name.size() - 1; i >= 0; i--) {
			Rdn rdn = name.getRdn(i);
			// Types match regardless of case, so "cn" is found as "CN".
			if (rdn.getType().equalsIgnoreCase(type)) {
				return rdn.getValue().toString();
			}
		}
		return "";
	}
}

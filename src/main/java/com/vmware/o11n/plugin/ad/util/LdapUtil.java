package com.vmware.o11n.plugin.ad.util;

import javax.naming.InvalidNameException;
import javax.naming.NamingException;
import javax.naming.ldap.LdapName;

public class LdapUtil {

	/**
	 * Converts absolute DN against the baseDN to a relative dn using a specific
	 * base.
	 * 
	 * @param entryDN
	 *           absolute DN to be converted
	 * @param baseDN
	 *           base
	 * @return relative dn of the absolute DN
	 * @throws InvalidNameException
	 * @throws NamingException
	 */
	public static LdapName convertToRDN(String entryDN, String baseDN) throws InvalidNameException, NamingException {
		LdapName domainName = new LdapName(baseDN);
		LdapName base = new LdapName(entryDN);

		// An entry outside the base is returned whole, still absolute; e.g. "CN=u,DC=a,DC=b"
		// against "DC=a,DC=b" gives "CN=u".
		if (base.startsWith(domainName)) {
			base = (LdapName) base.getSuffix(domainName.size());
		}

		return base;
	}
}

/*
 * Checks LdapDN where parts are missing: DC=local is the parent of DC=corp,DC=local but has no
 * parent of its own, and the empty DN has neither a parent nor an RDN.
 */
package com.vmware.o11n.plugin.ad.ldap;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

/**
 * What a DN gives for its parts where it has none.
 */
class LdapDNTest {

	@Test
	void aTopDnHasNoParentAndTheNullDnNeitherParentNorRdn() throws Exception {
		LdapDN top = LdapDN.fromString("DC=local");
		assertEquals(top, LdapDN.fromString("DC=corp,DC=local").getParent());
		assertNull(top.getParent());

		LdapDN nullDn = LdapDN.fromString("");
		assertNull(nullDn.getParent());
		assertNull(nullDn.getRDN());
	}
}

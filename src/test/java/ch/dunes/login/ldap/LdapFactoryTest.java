/*
 * Starts an UnboundID in-memory directory with one unit, one group and two users, points an
 * LdapFactory at it through Properties and checks searching, lookup by DN and group membership.
 * The server is shut down in finally so a failed assertion does not leave it listening. The last
 * step shows that a wrong password already fails in the LdapFactory constructor.
 */
package ch.dunes.login.ldap;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.dunes.query.DunesQuery;
import ch.dunes.query.DunesQueryResult;
import ch.dunes.query.QueryExpressionLdap;

import java.util.Properties;

import org.junit.jupiter.api.Test;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;

public class LdapFactoryTest {

	@Test
	void usersAndGroupsAreFoundWithTheirMemberships() throws Exception {
		InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("dc=corp,dc=example");
		config.addAdditionalBindCredentials("cn=admin", "secret");
		// A null schema turns off schema checking, so entries such as the user carrying a
		// hand-written memberOf value are accepted as given.
		config.setSchema(null);
		InMemoryDirectoryServer server = new InMemoryDirectoryServer(config);
		server.add("dn: dc=corp,dc=example", "objectClass: domain", "dc: corp");
		server.add("dn: ou=People,dc=corp,dc=example", "objectClass: organizationalUnit", "ou: People");
		server.add("dn: cn=admins,ou=People,dc=corp,dc=example", "objectClass: groupOfNames", "cn: admins", "member: cn=Ann,ou=People,dc=corp,dc=example");
		server.add("dn: cn=Ann,ou=People,dc=corp,dc=example", "objectClass: inetOrgPerson", "cn: Ann", "sn: A", "uid: ann", "mail: ann@corp.example",
				"memberOf: cn=admins,ou=People,dc=corp,dc=example");
		server.add("dn: cn=Bob,ou=People,dc=corp,dc=example", "objectClass: inetOrgPerson", "cn: Bob", "sn: B", "uid: bob");
		server.startListening();
		try {
			Properties settings = new Properties();
			// The URL carries the base DN after the port, and the search settings refer to it
			// through the %base placeholder.
			settings.setProperty(LdapFactory.URL, "ldap://127.0.0.1:" + server.getListenPort() + "/dc=corp,dc=example");
			settings.setProperty(LdapFactory.PRINCIPAL, "cn=admin");
			settings.setProperty(LdapFactory.PASSWORD, "secret");
			settings.setProperty(LdapFactory.USER_SEARCH, "ou=People,%base");
			settings.setProperty(LdapFactory.GROUP_SEARCH, "ou=People,%base");
			LdapFactory factory = new LdapFactory(settings);

			// kinds: 2 users, 1 groups
			DunesQueryResult users = factory.searchElements(new DunesQuery(new QueryExpressionLdap(2, "a*")));
			// Of the two users only the one whose names start with a matches a*, so a single
			// element comes back.
			assertEquals(1, users.getElements().size());
			LdapUser ann = (LdapUser) users.getElements().get(0);
			assertEquals("ann", ann.getLdapLoginName());
			assertEquals("ann@corp.example", ann.getEmailAddress());
			LdapGroup admins = (LdapGroup) factory.findElement("cn=admins,ou=People,dc=corp,dc=example");
			// Membership holds for the user who is listed in the group and carries its memberOf
			// value, and not for the other user, who has neither.
			assertTrue(ann.isMemberOfGroup(admins));
			// same matches the DN although the attribute name differs in case.
			assertTrue(admins.same("CN=admins,ou=People,dc=corp,dc=example"));
			assertFalse(((LdapUser) factory.findElement("cn=Bob,ou=People,dc=corp,dc=example")).isMemberOfGroup(admins));
			assertEquals(3, factory.searchElements(new DunesQuery(new QueryExpressionLdap(3, "*"))).getElements().size());
			assertEquals("People", ((LdapOrganizationalUnit) factory.searchElements(new DunesQuery(new QueryExpressionLdap(4, "Peo*"))).getElements().get(0))
					.getName());
			// A DN with no entry gives null, not an exception.
			assertNull(factory.findElement("cn=Nobody,ou=People,dc=corp,dc=example"));
			factory.disconnect();

			// The same Properties object is reused with only the password changed, so the failure
			// comes from the credentials alone.
			settings.setProperty(LdapFactory.PASSWORD, "wrong");
			assertThrows(LdapAuthenticationException.class, () -> new LdapFactory(settings));
		} finally {
			server.shutDown(true);
		}
	}
}

/*
 * Holds a user entry built by the factory: a login from sAMAccountName or else uid, a given name,
 * a mail address, and the memberOf group names in directory order.
 */
package ch.dunes.login.ldap;

import java.util.ArrayList;
import java.util.List;

/**
 * A user entry, with the distinguished names of the groups it is a member of.
 */
public class LdapUser extends LdapElement {

	private static final long serialVersionUID = 1L;

	private String ldapLoginName;
	private String givenName;
	private String emailAddress;
	private final List<String> memberOf = new ArrayList<String>();

	public LdapUser(String distinguishedName, String commonName) {
		super(distinguishedName, commonName);
	}

	public String getLdapLoginName() {
		return ldapLoginName;
	}

	public void setLdapLoginName(String ldapLoginName) {
		this.ldapLoginName = ldapLoginName;
	}

	public String getGivenName() {
		return givenName;
	}

	public void setGivenName(String givenName) {
		this.givenName = givenName;
	}

	public String getEmailAddress() {
		return emailAddress;
	}

	public void setEmailAddress(String emailAddress) {
		this.emailAddress = emailAddress;
	}

	public void addMemberOf(String groupDn) {
		memberOf.add(groupDn);
	}

	/**
	 * Compares each stored group name with the group's distinguished name, ignoring case, through
	 * same. Only the names stored on this user count, so groups nested in those groups are not
	 * followed.
	 */
	public boolean isMemberOfGroup(LdapGroup group) {
		for (String dn : memberOf) {
			if (group.same(dn)) {
				return true;
			}
		}
		return false;
	}
}

/*
 * Holds a group entry; the factory fills in its mail address, and users test membership against
 * its distinguished name.
 */
package ch.dunes.login.ldap;

/**
 * A group entry.
 */
public class LdapGroup extends LdapElement {

	private static final long serialVersionUID = 1L;

	private String emailAddress;

	public LdapGroup(String distinguishedName, String commonName) {
		super(distinguishedName, commonName);
	}

	public String getEmailAddress() {
		return emailAddress;
	}

	public void setEmailAddress(String emailAddress) {
		this.emailAddress = emailAddress;
	}
}

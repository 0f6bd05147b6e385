package ch.dunes.login.ldap;

/**
 * A domain entry (objectClass domain); its name is the dc value.
 */
public class LdapDomain extends LdapElement {

	private static final long serialVersionUID = 1L;

	private final String domainName;

	public LdapDomain(String distinguishedName, String domainName) {
		// The dc value is also the common name, so getDisplayInfo falls back to it.
		super(distinguishedName, domainName);
		this.domainName = domainName;
	}

	public String getDomainName() {
		return domainName;
	}
}

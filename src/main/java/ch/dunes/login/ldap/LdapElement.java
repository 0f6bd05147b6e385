package ch.dunes.login.ldap;

import java.io.Serializable;

/**
 * An entry of the directory the server authenticates against, identified by its distinguished
 * name.
 */
public class LdapElement implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String distinguishedName;
	private final String commonName;
	/**
	 * Not final: set after construction, and null when the entry has no description.
	 */
	private String description;

	public LdapElement(String distinguishedName, String commonName) {
		this.distinguishedName = distinguishedName;
		this.commonName = commonName;
	}

	public String getDistinguishedName() {
		return distinguishedName;
	}

	public String getCommonName() {
		return commonName;
	}

	/**
	 * The description of the entry, else its common name.
	 */
	public String getDisplayInfo() {
		return description != null ? description : commonName;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Same entry: the distinguished names are equal, ignoring case. Also accepts the
	 * distinguished name itself.
	 */
	public boolean same(Object other) {
		// Any other type, or null, leaves otherDn null, and equalsIgnoreCase(null) is false.
		String otherDn = null;
		if (other instanceof LdapElement) {
			otherDn = ((LdapElement) other).getDistinguishedName();
		} else if (other instanceof String) {
			otherDn = (String) other;
		}
		// "CN=Admins,DC=corp" matches "cn=admins,dc=corp". A null own DN matches nothing. This is
		// not equals, which stays identity.
		return distinguishedName != null && distinguishedName.equalsIgnoreCase(otherDn);
	}

	@Override
	public String toString() {
		return distinguishedName;
	}
}

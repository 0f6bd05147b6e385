package ch.dunes.login.ldap;

/**
 * An organizational unit entry; its name is the ou value.
 */
public class LdapOrganizationalUnit extends LdapElement {

	private static final long serialVersionUID = 1L;

	private final String name;

	public LdapOrganizationalUnit(String distinguishedName, String name) {
		// The ou value also serves as common name, so getDisplayInfo falls back to it.
		super(distinguishedName, name);
		this.name = name;
	}

	public String getName() {
		return name;
	}
}

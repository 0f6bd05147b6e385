package ch.dunes.vso.list;

/**
 * <b>Use for : </b>
 * Browsing a list of LDAP groups.
 */

public class LdapGroupListPanel extends LdapElementListPanel {
	public LdapGroupListPanel() {
		// Null factory; it must be set through setVSOFactory before a search runs, or findElements
		// fails.
		super(null, LdapElementListPanel.GROUP);
	}
}

/*
 * Preset panel that lists LDAP users only and starts with no factory set.
 */
package ch.dunes.vso.list;

public class LdapUserListPanel extends LdapElementListPanel {
	public LdapUserListPanel() {
		super(null, LdapElementListPanel.USER);
	}
}

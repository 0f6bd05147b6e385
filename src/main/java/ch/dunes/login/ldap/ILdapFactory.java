package ch.dunes.login.ldap;

import ch.dunes.query.DunesQuery;
import ch.dunes.query.DunesQueryResult;

import java.util.Properties;

import javax.naming.NamingException;

/**
 * Reads users, groups, organizational units and domains from a directory. The settings are the
 * "ch.dunes.ldap.*" properties: url (with the base in its path), principal, password,
 * user-search and group-search (where "%base" stands for the base).
 */
public interface ILdapFactory {

	/**
	 * A refused principal and password give LdapAuthenticationException. Every other directory
	 * failure is a NamingException.
	 */
	void connect(Properties properties) throws NamingException, LdapAuthenticationException;

	/**
	 * Closes the connection; lookups fail until connect is called again.
	 */
	void disconnect();

	/**
	 * The entry with this distinguished name, or null when it does not exist.
	 */
	LdapElement findElement(String distinguishedName) throws NamingException;

	/**
	 * The entries matching a {@link ch.dunes.query.QueryExpressionLdap} query.
	 */
	DunesQueryResult searchElements(DunesQuery query) throws NamingException;
}

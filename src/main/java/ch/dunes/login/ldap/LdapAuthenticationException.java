package ch.dunes.login.ldap;

/**
 * The directory refused the configured principal and password.
 */
public class LdapAuthenticationException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * cause keeps the directory's own refusal.
	 */
	public LdapAuthenticationException(String message, Throwable cause) {
		super(message, cause);
	}
}

package ch.dunes.common.object;

import ch.dunes.common.object.interfaces.ICredentials;

/**
 * Username and password of one directory session; the username may be qualified later with the
 * default domain.
 */
public class Credentials implements ICredentials {

	private String username;
	private String password;

	public Credentials(String username, String password) {
		this.username = username;
		this.password = password;
	}

	public String getUsername() {
		return username;
	}

	/**
	 * getAuthenticationString reads the current fields, so once the username is qualified, the
	 * qualified name is used.
	 */
	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * The options that follow the host option of a connection string, e.g. "-user:CORP\jdoe -pwd:secret".
	 */
	public String getAuthenticationString() {
		// Built anew on each call, so it follows any later setUsername or setPassword.
		return "-user:" + username + " -pwd:" + password;
	}
}

package ch.dunes.vso.sdk.api;

/**
 * A user token holding a user name and a password.
 */
public interface IUsernamePasswordToken extends IUserToken {

	String getUserName();

	/**
	 * A char array, not a String, so it can be cleared after use.
	 */
	char[] getPassword();
}

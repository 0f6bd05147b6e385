package ch.dunes.login;

import ch.dunes.vso.sdk.api.IUserToken;

/**
 * The token of a user together with the token the server obtained to act on the user's behalf;
 * plug-ins are given the delegate token.
 */
public class DelegatableUserToken<T extends IUserToken> extends AbstractUserToken {

	private static final long serialVersionUID = 1L;

	/**
	 * Principal, credentials and XML all come from this token. The delegate appears only through
	 * getDelegateToken, so toXml never includes it.
	 */
	private final AbstractUserToken userToken;
	private final T delegateToken;

	public DelegatableUserToken(AbstractUserToken userToken, T delegateToken) {
		this.userToken = userToken;
		this.delegateToken = delegateToken;
	}

	public T getDelegateToken() {
		return delegateToken;
	}

	@Override
	public Object getPrincipal() {
		return userToken.getPrincipal();
	}

	@Override
	public Object getCredentials() {
		return userToken.getCredentials();
	}

	@Override
	public String toXml() {
		return userToken.toXml();
	}
}

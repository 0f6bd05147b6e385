package ch.dunes.login;

import ch.dunes.vso.sdk.api.IUserToken;

import java.io.Serializable;

/**
 * Base of the user tokens the client sends to the server: a principal, the credentials that
 * prove it, and an XML form of both.
 */
public abstract class AbstractUserToken implements IUserToken, Serializable {

    /**
     * Tokens cross from client to server by serialization, so both sides must have compatible
     * fields.
     */
    private static final long serialVersionUID = 1L;

    /**
     * @return the secret proving the principal (a password, a ticket...)
     */
    public abstract Object getCredentials();

    /**
     * @return the token as XML, its credentials encrypted
     */
    public abstract String toXml();
}

/*
 * Declares operations that exchange user and SAML tokens, return a principal id string, and test a
 * SAML token for delegability.
 */
package com.vmware.o11n.security;

import ch.dunes.vso.sdk.api.ISamlToken;
import ch.dunes.vso.sdk.api.IUserToken;

public interface ISsoTokenServiceAdaptor {

	IUserToken acquireNewToken(IUserToken userToken);

	ISamlToken acquireActAsToken(ISamlToken issuedToken);

	String getSolutionPrincipalId();

	boolean isDelegable(ISamlToken samlToken);
}

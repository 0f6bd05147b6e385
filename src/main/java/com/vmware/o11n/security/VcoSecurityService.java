package com.vmware.o11n.security;

import ch.dunes.login.DelegatableUserToken;
import ch.dunes.vso.sdk.api.IUserToken;

/**
 * Security service of the server, given to plug-in datasources: it hands out the token a
 * session may act with on behalf of its user.
 */
public interface VcoSecurityService {

    /**
     * @return the delegatable token of the user of the session, or null when there is none
     */
    DelegatableUserToken<IUserToken> delegateTokenFor(String sessionId);
}

package ch.dunes.model.client;

import ch.dunes.util.DunesServerException;
import ch.dunes.util.UserToken;
import ch.dunes.vso.sdk.api.IUserToken;

import java.rmi.RemoteException;

import javax.security.auth.login.LoginException;

/**
 * Connects a client from a "user:password@host:port" URL.
 */
public class VSOFactoryClientHelper {

    private VSOFactoryClientHelper() {
    }

    /**
     * Splits "user:password@server" at the last '@' and the first ':' of the credentials.
     * 
     * @return {user, password, server}
     * @throws IllegalArgumentException when the URL has no credentials part
     */
    public static String[] parseUrl(String url) {
        // The last '@' splits off the server and the first ':' splits the user, so a password may
        // hold '@' or ':' but a user may not hold ':'. For example, "admin:p@s:s@host:8280" gives
        // {"admin", "p@s:s", "host:8280"}.
        int at = url.lastIndexOf('@');
        int colon = at < 0 ? -1 : url.indexOf(':');
        // colon > at means the only ':' is in the server part, as in "user@host:8280", so no
        // password was given.
        if (at < 0 || colon < 0 || colon > at) {
            // Only the text after the last '@' is quoted, so a password never appears in the
            // message.
            throw new IllegalArgumentException("Expected user:password@host, got '" + url.substring(at + 1) + "'");
        }
        return new String[] { url.substring(0, colon), url.substring(colon + 1, at), url.substring(at + 1) };
    }

    /**
     * A client connected to the server of the URL with its credentials.
     */
    public static IVSOFactoryClient createFactoryClient(String url) throws RemoteException, LoginException,
            DunesServerException {
        String[] parts = parseUrl(url);
        VSOClientFactoryClient client = new VSOClientFactoryClient();
        client.connect(parts[2], (IUserToken) new UserToken(parts[0], parts[1]));
        return client;
    }
}

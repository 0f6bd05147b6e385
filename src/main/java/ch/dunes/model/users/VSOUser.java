package ch.dunes.model.users;

import ch.dunes.vso.sdk.api.IUserToken;
import ch.dunes.vso.sdk.api.IUsernamePasswordToken;

import java.io.Serializable;

/**
 * A user of the server, as its directory knows it, with the token the user logged in with (kept
 * on the client side only: it is not serialized).
 */
public class VSOUser implements Serializable {

    /**
     * Kept fixed so serialized users stay readable across class changes.
     */
    private static final long serialVersionUID = 1L;

    private final String id;
    private final String ldapLoginName;
    private final String distinguishedName;
    private final String commonName;
    private final String displayName;
    private final boolean adminRights;

    /**
     * Transient, so a deserialized user has no token and getPassword returns null until
     * setInputUserToken is called.
     */
    private transient IUserToken inputUserToken;

    /**
     * No checks are made: any field may be null.
     */
    public VSOUser(String id, String ldapLoginName, String distinguishedName, String commonName, String displayName,
            boolean adminRights) {
        this.id = id;
        this.ldapLoginName = ldapLoginName;
        this.distinguishedName = distinguishedName;
        this.commonName = commonName;
        this.displayName = displayName;
        this.adminRights = adminRights;
    }

    public String getId() {
        return id;
    }

    /** The name the user logs in with. */
    public String getLdapLoginName() {
        return ldapLoginName;
    }

    public String getDistinguishedName() {
        return distinguishedName;
    }

    public String getCommonName() {
        return commonName;
    }

    public String getDisplayName() {
        return displayName;
    }

    /** Whether the user belongs to the administrators. */
    public boolean hasAdminRights() {
        return adminRights;
    }

    public IUserToken getInputUserToken() {
        return inputUserToken;
    }

    public void setInputUserToken(IUserToken inputUserToken) {
        this.inputUserToken = inputUserToken;
    }

    /**
     * The password of the login token, or null when the token holds none.
     */
    public char[] getPassword() {
        // Only username/password tokens hold a password. Other tokens, or no token, give null.
        return inputUserToken instanceof IUsernamePasswordToken ? ((IUsernamePasswordToken) inputUserToken).getPassword()
                : null;
    }

    @Override
    public String toString() {
        // Falls back to the login name when no display name is set.
        return displayName != null ? displayName : ldapLoginName;
    }
}

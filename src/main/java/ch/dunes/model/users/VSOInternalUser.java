package ch.dunes.model.users;

import ch.dunes.util.InternalUserToken;

/**
 * The platform's own user, which the server's internal work (plug-ins...) runs as. It has the
 * administrators' rights.
 */
public class VSOInternalUser extends VSOUser {

    private static final long serialVersionUID = 1L;

    public VSOInternalUser() {
        // The internal name serves as id, login, common and display name. There is no
        // distinguished name, and admin rights are set.
        super(InternalUserToken.INTERNAL_USER_NAME, InternalUserToken.INTERNAL_USER_NAME, null,
                InternalUserToken.INTERNAL_USER_NAME, InternalUserToken.INTERNAL_USER_NAME, true);
    }
}

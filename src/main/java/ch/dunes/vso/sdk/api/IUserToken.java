package ch.dunes.vso.sdk.api;

/**
 * Identity of a user, as handed to the server and to plug-ins.
 */
public interface IUserToken {

    /**
     * @return who the token stands for, e.g. the user name
     */
    Object getPrincipal();
}

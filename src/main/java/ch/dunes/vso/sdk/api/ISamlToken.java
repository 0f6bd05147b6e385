package ch.dunes.vso.sdk.api;

/**
 * A user token issued by a single sign-on service.
 */
public interface ISamlToken extends IUserToken {
}

package ch.dunes.vso.sdk.api;

/**
 * The server's authentication service, as handed to token based plug-in adaptors (see
 * {@link ITokenPluginAdaptor#setAuthenticationService}).
 */
public interface IAuthenticationService {
}

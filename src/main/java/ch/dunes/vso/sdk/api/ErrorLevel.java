package ch.dunes.vso.sdk.api;

/**
 * Severity of a message a plug-in sends through {@link IPluginNotificationHandler#notifyMessage}.
 */
public enum ErrorLevel {
	/**
	 * The order gives the errCode clients get: Info 0, Warning 1, Error 2.
	 */
	Info, Warning, Error
}

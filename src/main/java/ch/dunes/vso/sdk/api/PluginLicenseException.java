package ch.dunes.vso.sdk.api;

/**
 * Thrown by a plug-in whose licence is missing or not valid.
 */
public class PluginLicenseException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Declared by createPluginFactory and installLicenses of the adaptor.
	 */
	public PluginLicenseException(String message) {
		super(message);
	}
}

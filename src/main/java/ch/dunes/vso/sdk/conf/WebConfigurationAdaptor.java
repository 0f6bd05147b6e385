package ch.dunes.vso.sdk.conf;

/**
 * A configuration adaptor whose settings are edited in a web application of its own.
 */
public interface WebConfigurationAdaptor extends IConfigurationAdaptor {

	/**
	 * The context path of the configuration web application.
	 */
	String getWebAppContext();
}

package ch.dunes.vso.sdk;

/**
 * The services the server offers to a plug-in, looked up by name (usually the name of the
 * service interface).
 */
public interface IServiceRegistry {

	/**
	 * Null when no service has this name.
	 */
	Object getService(String name);
}

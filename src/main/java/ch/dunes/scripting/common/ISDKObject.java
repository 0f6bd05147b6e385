package ch.dunes.scripting.common;

/**
 * A scripting object provided by a plug-in.
 */
public interface ISDKObject {

	/**
	 * The name of the plug-in the object comes from.
	 */
	String getPluginName();
}

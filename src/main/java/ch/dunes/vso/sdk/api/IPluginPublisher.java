package ch.dunes.vso.sdk.api;

import java.util.Properties;

/**
 * Given to each plug-in adaptor: publishes plug-in wide events (not tied to one watched object) to
 * the server, where policies listen to them.
 */
public interface IPluginPublisher {

	/**
	 * Only the event name and its properties go; no object is named.
	 */
	void pushEvent(String eventName, Properties properties);
}

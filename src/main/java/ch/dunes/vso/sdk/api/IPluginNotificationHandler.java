package ch.dunes.vso.sdk.api;

/**
 * Given by the server to each plug-in factory, so the plug-in can tell the clients that an object
 * changed or send them a message. A null type or id means "everything".
 */
public interface IPluginNotificationHandler {

	void notifyElementInvalidate(String type, String id);

	void notifyElementUpdated(String type, String id);

	void notifyElementDeleted(String type, String id);

	/**
	 * Type and id name the object the message is about.
	 */
	void notifyMessage(ErrorLevel level, String type, String id, String message);
}

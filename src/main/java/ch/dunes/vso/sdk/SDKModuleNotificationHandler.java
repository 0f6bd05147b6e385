package ch.dunes.vso.sdk;

import ch.dunes.jms.LocalPublisher;
import ch.dunes.model.sdk.FinderResult;
import ch.dunes.vso.sdk.api.ErrorLevel;
import ch.dunes.vso.sdk.api.IPluginNotificationHandler;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Turns the notifications of a plug-in session into messages on the SDK notification topic, in
 * the form the clients read: property "type" 200 for a change ("changeType" sdk-edit,
 * sdk-invalidate or sdk-del, "ownerType" the qualified type, "ownerId", the changed object as
 * value) and 30 for a message ("errCode", "errKind", the text as value).
 */
public class SDKModuleNotificationHandler implements IPluginNotificationHandler {

	/**
	 * The value clients read from "type" must stay the same as these two.
	 */
	private static final int CHANGE_MESSAGE = 200;
	private static final int ERROR_MESSAGE = 30;

	private final SDKModuleDescription module;
	private final SDKSession session;
	private final LocalPublisher publisher;

	public SDKModuleNotificationHandler(SDKModuleDescription module, SDKSession session, LocalPublisher publisher) {
		this.module = module;
		this.session = session;
		this.publisher = publisher;
	}

	/**
	 * A null id invalidates the whole plug-in (the owner id is then the module name).
	 */
	public void notifyElementInvalidate(String type, String id) {
		if (id == null) {
			// No object goes with a whole plug-in invalidation.
			publishChange("sdk-invalidate", type, module.getModuleName(), null);
		} else {
			// Only a placeholder is sent, holding the qualified type and the id, not the plug-in
			// object.
			FinderResult target = placeholder(type, id);
			publishChange("sdk-invalidate", type, target.getDunesId(), target);
		}
	}

	/**
	 * Without id there is no single object to reload: the plug-in is invalidated.
	 */
	public void notifyElementUpdated(String type, String id) {
		if (id == null) {
			// Delegates, so an update without id goes out as sdk-invalidate, never as sdk-edit.
			notifyElementInvalidate(type, null);
		} else {
			FinderResult target = placeholder(type, id);
			publishChange("sdk-edit", type, target.getDunesId(), target);
		}
	}

	public void notifyElementDeleted(String type, String id) {
		FinderResult target = placeholder(type, id);
		// A deletion carries no value; clients get only the owner type and id.
		publishChange("sdk-del", type, target.getDunesId(), null);
	}

	public void notifyMessage(ErrorLevel level, String type, String id, String message) {
		Map<String, Object> properties = baseProperties(ERROR_MESSAGE);
		// errCode is the ordinal (Info 0, Warning 1, Error 2), so reordering ErrorLevel changes
		// the codes.
		properties.put("errCode", level.ordinal());
		properties.put("errKind", level.name());
		properties.put("ownerType", qualify(type));
		// The key is left out, not set to null, when the message is about no single object.
		if (id != null) {
			properties.put("ownerId", id);
		}
		publisher.publish(properties, message);
	}

	private void publishChange(String changeType, String type, String ownerId, Serializable value) {
		Map<String, Object> properties = baseProperties(CHANGE_MESSAGE);
		properties.put("changeType", changeType);
		properties.put("ownerType", qualify(type));
		properties.put("ownerId", ownerId);
		publisher.publish(properties, value);
	}

	private Map<String, Object> baseProperties(int messageType) {
		Map<String, Object> properties = new HashMap<String, Object>();
		properties.put("type", messageType);
		// Every message carries the id of the session this handler was made for.
		properties.put("sessionId", session.getId());
		return properties;
	}

	private FinderResult placeholder(String type, String id) {
		return new FinderResult(qualify(type), id);
	}

	/**
	 * "module:type"; a null type stands for the module itself ("module:").
	 */
	private String qualify(String type) {
		return module.getModuleName() + ":" + (type != null ? type : "");
	}
}

package ch.dunes.vso.sdk.api;

import java.io.Serializable;
import java.util.UUID;

/**
 * A watch the server puts on one plug-in object (type, id); the plug-in reports changes of that
 * object until the watcher is removed by its id.
 */
public class PluginWatcher implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String id;
	private final String type;
	private final String objectId;

	public PluginWatcher(String type, String objectId) {
		// A random id per watcher, so two watchers on the same object stay apart and are removed
		// one by one.
		this.id = UUID.randomUUID().toString();
		this.type = type;
		this.objectId = objectId;
	}

	public String getId() {
		return id;
	}

	public String getType() {
		return type;
	}

	public String getObjectId() {
		return objectId;
	}

	@Override
	public String toString() {
		return id + " [" + type + "/" + objectId + "]";
	}
}

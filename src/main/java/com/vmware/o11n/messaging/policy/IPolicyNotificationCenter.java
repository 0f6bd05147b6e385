package com.vmware.o11n.messaging.policy;

import java.util.Properties;

/**
 * Where plug-ins publish the events that policies listen to; the server hands it in.
 */
public interface IPolicyNotificationCenter {

	/**
	 * The event concerns the object of the given SDK type and id.
	 */
	void notifyEvent(String sdkType, String id, String eventName, Properties properties);
}

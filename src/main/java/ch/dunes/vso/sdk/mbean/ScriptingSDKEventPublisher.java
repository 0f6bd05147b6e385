package ch.dunes.vso.sdk.mbean;

import com.vmware.o11n.messaging.policy.IPolicyNotificationCenter;

import java.util.Properties;

/**
 * Hands the events of watched plug-in objects to the policy notification center, where the
 * policies listening to them are run.
 */
public class ScriptingSDKEventPublisher {

	private final IPolicyNotificationCenter notificationCenter;

	public ScriptingSDKEventPublisher(IPolicyNotificationCenter notificationCenter) {
		this.notificationCenter = notificationCenter;
	}

	/**
	 * @param sdkType the qualified ("module:type") type of the object
	 */
	public void publishEvent(String sdkType, String id, String eventName, Properties properties) {
		// Null properties become an empty set, so the notification center never receives null from
		// here.
		notificationCenter.notifyEvent(sdkType, id, eventName, properties != null ? properties : new Properties());
	}
}

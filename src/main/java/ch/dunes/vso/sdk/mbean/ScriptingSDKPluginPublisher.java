package ch.dunes.vso.sdk.mbean;

import ch.dunes.vso.sdk.api.IPluginPublisher;

import com.vmware.o11n.messaging.policy.IPolicyNotificationCenter;

import java.util.Properties;

/**
 * The publisher given to a plug-in adaptor: its events reach the policy notification center as
 * events of the plug-in itself (type: the plug-in name, no id).
 */
public class ScriptingSDKPluginPublisher implements IPluginPublisher {

	private final String pluginName;
	private final IPolicyNotificationCenter notificationCenter;

	public ScriptingSDKPluginPublisher(String pluginName, IPolicyNotificationCenter notificationCenter) {
		this.pluginName = pluginName;
		this.notificationCenter = notificationCenter;
	}

	public void pushEvent(String eventName, Properties properties) {
		// The plug-in name stands in for the object type and the id is null, so policies match
		// these events on the plug-in alone.
		notificationCenter.notifyEvent(pluginName, null, eventName, properties != null ? properties : new Properties());
	}
}

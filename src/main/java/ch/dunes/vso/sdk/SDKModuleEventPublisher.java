package ch.dunes.vso.sdk;

import ch.dunes.vso.sdk.api.IPluginEventPublisher;
import ch.dunes.vso.sdk.mbean.ScriptingSDKEventPublisher;

import java.util.Properties;

/**
 * The event publisher a module registers on its adaptors for the watched objects: it qualifies
 * the plug-in types with the module name. A gauge value travels as the property "value".
 */
public class SDKModuleEventPublisher implements IPluginEventPublisher {

	private final SDKModuleDescription module;
	private final ScriptingSDKEventPublisher publisher;

	public SDKModuleEventPublisher(SDKModuleDescription module, ScriptingSDKEventPublisher publisher) {
		this.module = module;
		this.publisher = publisher;
	}

	public void pushTrigger(String type, String id, String triggerName, Properties properties) {
		// Example: module "m" and type "T" are published as "m:T".
		publisher.publishEvent(module.getModuleName() + ":" + type, id, triggerName, properties);
	}

	public void pushGauge(String type, String id, String gaugeName, double value) {
		// A fresh set for each gauge, so the message carries nothing but the value.
		Properties properties = new Properties();
		// Properties holds strings, so the gauge travels as its Double.toString form: 2.5 goes as
		// "2.5".
		properties.setProperty("value", Double.toString(value));
		publisher.publishEvent(module.getModuleName() + ":" + type, id, gaugeName, properties);
	}
}

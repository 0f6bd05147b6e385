package ch.dunes.vso.sdk.api;

import java.util.Properties;

/**
 * Registered on a plug-in adaptor for one watched object (type, id): the plug-in pushes the
 * triggers and gauge values of that object through it.
 */
public interface IPluginEventPublisher {

	void pushTrigger(String type, String id, String triggerName, Properties properties);

	/**
	 * A gauge is one number; a trigger carries named properties.
	 */
	void pushGauge(String type, String id, String gaugeName, double value);
}

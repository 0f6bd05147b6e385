package com.vmware.o11n.service.event;

import org.springframework.context.ApplicationEvent;

/**
 * Published once the plug-ins' server installation has run; its source tells whether it did.
 */
public class PluginsInstalledEvent extends ApplicationEvent {

	private static final long serialVersionUID = 1L;

	public PluginsInstalledEvent(boolean installed) {
		// Boxed because an event source cannot be null; listeners read the flag back through
		// getSource().
		super(Boolean.valueOf(installed));
	}
}

package com.vmware.o11n.service.event;

import org.springframework.context.ApplicationEvent;

/**
 * Published when the server cannot go on with its start.
 */
public class CriticalServerErrorEvent extends ApplicationEvent {

	/**
	 * ApplicationEvent extends EventObject, which is serializable, hence the version id.
	 */
	private static final long serialVersionUID = 1L;

	public CriticalServerErrorEvent(Object source, Throwable error) {
		super(source);
	}
}

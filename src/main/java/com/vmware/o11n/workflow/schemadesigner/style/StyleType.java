package com.vmware.o11n.workflow.schemadesigner.style;

/**
 * State in which a figure is drawn: plain, selected, or marked by a running token.
 */
public enum StyleType {
	/**
	 * DEFAULT draws no frame; each other state frames the icon in its own colour.
	 */
	DEFAULT, SELECTED, RUNNING, FAILED, CANCELED
}

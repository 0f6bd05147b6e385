package com.vmware.o11n.workflow.schemadesigner.diagrammodel;

import java.awt.Color;

/**
 * Colours shared by the schema and the item editors.
 */
public class WorkflowConstant {
	/** Background of an item that has no colour of its own. */
	public static final Color NORMAL_ITEM_BACKGROUND = new Color(0xE3EEF9);
	/** Background of the item a token currently runs. */
	public static final Color MARKED_ITEM_BACKGROUND = new Color(0xFFE28A);
}

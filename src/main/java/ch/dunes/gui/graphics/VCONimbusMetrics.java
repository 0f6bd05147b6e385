/*
 * Collects the fixed pixel sizes, gaps and row heights of the Nimbus-style UI as integer
 * constants, plus one preferred Dimension derived from them.
 */
package ch.dunes.gui.graphics;

import java.awt.Dimension;

public class VCONimbusMetrics 
{
	public static final int DIVIDER_SIZE 					= 6;
	public static final int APP_FRAME_BORDER				= 10; 
	public static final int BUTTON_GAP						= 10;
	public static final int TOOL_BAR_BUTTON_WIDTH			= 60;
	public static final int TOOL_BAR_BUTTON_HEIGHT			= 60;
	public static final int FRAME_BUTTON_GAP				= 4;
	public static final int FRAME_TITLE_PANEL_HEIGHT		= 25;
	public static final int COMPONENT_BUTTON_PADDING		= 5;
	public static final int WORKFLOW_VIEW_POPUP_WIDTH		= 800;
	public static final int WORKFLOW_VIEW_POPUP_HEIGHT		= 700;
	public static final int PROPERTY_LANEL_ITEM_PADDING		= 5;
	public static final int FRAME_TITLE_PANEL_WIDTH			= 400;
	public static final int FRAME_FOOTER_PANEL_HEIGHT		= 9;
	public static final int DESCRIPTION_AREA_HEIGHT			= 150;
	public static final int DESCRIPTION_AREA_WIDTH			= 450;
	public static final int INSPECTOR_SIDE_GAP				= 10;
	public static final int EXECUTION_LOG_VIEW_WIDTH		= 0;
	public static final int EXECUTION_LOG_VIEW_HEIGHT		= 500;
	public static final int TABLE_ROW_HEIGHT				= 21;
	public static final int DEFAULT_MAIN_DIVIDER_LOCATION	= 300;
	
	/**
	 * Width 0 and height 150, taken from DESCRIPTION_AREA_HEIGHT, so only the height carries a
	 * value. Dimension has public mutable fields and this one instance is shared, so a caller that
	 * changes it changes it for every user.
	 */
	public static final Dimension PREFERRED_DESCRIPTION_SIZE = new Dimension(0, VCONimbusMetrics.DESCRIPTION_AREA_HEIGHT);
	
	public static final int WIZARD_DISPLAY_AREA_WIDTH		= 300;

	public static final int DEFAULT_SCROLL_UNIT_INCREMENT	= 16;
	
	public static final int GENERIC_LIST_ROW_HEIGHT			= 18;
}

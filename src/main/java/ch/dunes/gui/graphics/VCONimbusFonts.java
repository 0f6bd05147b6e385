/*
 * Defines the shared Font constants; most use the logical family in fontName, and the last two
 * reuse existing instances rather than creating new fonts.
 */
package ch.dunes.gui.graphics;

import java.awt.Font;

public class VCONimbusFonts {
	public final static String fontName  					= "sansserif";
	public final static Font   APP_FRAME_VCO_FONT			= new Font("tahoma", Font.PLAIN, 18);
	public final static Font   APP_FRAME_VCO_MENU_BAR_FONT 	= new Font(fontName, Font.PLAIN, 12);
	public final static Font   TITLEFONT       				= new Font(fontName, Font.BOLD,  13);
	public final static Font   BUTTON_FONT	   				= new Font(fontName, Font.PLAIN, 12);
	/**
	 * Names the family literally, so changing fontName leaves this font unchanged.
	 */
	public final static Font   WIZARD_NAVIGATOR				= new Font("sansserif", Font.BOLD,  15);
	public final static Font   WIZARD_NAVIGATOR_MINOR_STEP	= BUTTON_FONT;
	public final static Font   MAIN_TAB_INSPECTOR_FONT		= APP_FRAME_VCO_MENU_BAR_FONT;
}

/*
 * Defines the shared color palette of the Nimbus-style UI as static constants, including start/end
 * pairs and a few entries that reuse another constant's instance. Colors built from three
 * components are fully opaque.
 */
package ch.dunes.gui.graphics;

import java.awt.Color;

public class VCONimbusStyle 
{
	/**
	 * The fourth argument is alpha: 170 of 255, about two-thirds opaque, so whatever is painted
	 * beneath shows through.
	 */
	public static final Color MAIN_PANEL_BACKGROUND 				= new Color(154, 191, 222, 170);
	public static final Color MAIN_PANEL_BORDER 					= new Color(183, 186, 188);
	
	/**
	 * Paired by name as start and end: from (222,224,228) to (187,189,193), about 35 darker in
	 * each channel.
	 */
	public static final Color TITLE_PANEL_BACKGROUND_START 			= new Color(222, 224, 228);
	public static final Color TITLE_PANEL_BACKGROUND_END 			= new Color(187, 189, 193);
	
	public static final Color TITLE_PANEL_BORDER 					= new Color(170, 170, 170);
	
	public static final Color MAIN_TAB_PANEL_BORDER 				= new Color(170, 170, 170);
	
	public static final Color MAIN_TAB_PANEL_BACKGROUND 			= new Color(231, 231, 231);

	public static final Color NIMBUS_BASE 							= new Color(150, 150, 150);
	
	/**
	 * Declared as Object even though the value is a Color, so code that uses it as a Color must
	 * cast it.
	 */
	public static final Object NIMBUS_CONTROL 						= new Color(230, 230, 230);
	
	public static final Color TREE_SELECTED_CELL_FOREGROUND 		= Color.white;
	public static final Color TITLETEXT 							= new Color(51, 51, 51);
	
	public static final Color APP_FRAME_TEXT 						= Color.white;//light
	public static final Color TEXT 									= Color.black;//dark
	
	public static final Color SEARCH_HINT_FOREGROUND 				= new Color(153, 153, 153);
	public static final Color SEARCH_BACKGROUND 					= Color.white;
	public static final Color PANEL_BACKGROUND 						= Color.white;
	public static final Color TAB_BORDER 							= new Color(153, 153, 153);
	
	public static final Color TABLE_HEADER_START 					= Color.white;
	public static final Color TABLE_HEADER_END 						= new Color(211, 211, 211);
	
	/**
	 * Refers to the same Color instance as MAIN_PANEL_BORDER. It must stay declared after that
	 * field, since static fields initialize in textual order and a forward reference here would
	 * not compile.
	 */
	public static final Color TABLE_BORDER 							= MAIN_PANEL_BORDER;
	
	public static final Color TABLE_HEADER_TEXT 					= new Color(50, 50, 50);
	
	public static final Color TABLE_SELECTION_BACKGROUND 			= new Color(179, 224, 255);
	public static final Color TREE_SELECTED_CELL_BACKGROUND 		= new Color(57, 105, 138);
	
	/**
	 * Reuses the MAIN_TAB_PANEL_BACKGROUND instance, so this color follows whatever that constant
	 * is set to.
	 */
	public static final Color PRESENTATION_WIZARD_NAVIGATOR 		= MAIN_TAB_PANEL_BACKGROUND;
	public static final Color TREE_DISABLED_CELL_FOREGROUND 		= Color.gray;
	
	public static final Color FRAME_TITLE_PANEL_BACKGROUND 			= new Color(231, 233, 234);
	public static final Color FRAME_TITLE_BORDER 					= new Color(170, 170, 170);
	public static final Color PROPERTY_PANEL_ITEM_BORDER 			= new Color(228, 228, 228);
	public static final Color PROPERTY_PANEL_ITEM_BACKGROUND 		= new Color(228, 239, 246);
	public static final Color FRAME_FOOTER_BACKGROUND 				= new Color(242, 242, 242);
	/**
	 * Same RGB values as TOOLTIP_POPUP_BACKGROUND below, but a separate instance, so editing one
	 * constant's value leaves the other unchanged.
	 */
	public static final Color WIZARD_ERROR_BACKGROUND 				= new Color(255, 255, 204);
	public static final Color WIZARD_ERROR_BORDER 					= new Color(239, 230, 155);
	public static final Color DISABLED_ARROW 						= new Color(169, 169, 169);
	public static final Color TOOLTIP_POPUP_BACKGROUND 				= new Color(255, 255, 204);
	
	public static final Color PROGRESS_PANEL_BACKGROUND 			= new Color(52, 121, 178);
	
	public static final Color LOGIN_PROGRESS_STATUS 				= new Color(65, 146, 212);
	
	public static final Color LOGIN_PANEL_END_BACKGROUND 			= new Color(25, 66, 107);
	
	public static final Color LOGIN_PANEL_START_BACKGROUND 			= new Color(68, 145, 205);
	
	public static final Color PROGRESS_BAR_FOREGROUND 				= new Color(134, 208, 255);
	public static final Color PROGRESS_BAR_BACKGROUND 				= new Color(14, 162, 255);
	
	public static final Color PROCESS_DIALOG_FOREGROUND 			= Color.white;
	
	
	public static final Color ITERATOR_BINDING_COLOR 				= new Color(228, 73, 242);
	public static final Color ITERATOR_BINDING_COLOR_DARK 			= new Color(154, 0, 168);
	
}

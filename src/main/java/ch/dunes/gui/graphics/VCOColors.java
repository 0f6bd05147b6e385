/*
 * Holds the shared palette of AWT colors for the client UI as public static final constants,
 * grouped by screen area, with nested static classes for sub-areas such as popups, text areas and
 * workflow execution. Every value is fixed once, when its class is initialized, and nested classes
 * initialize separately on their first access. A few entries depend on runtime state at that
 * moment: the platform check through UIUtils, a look-and-feel lookup through UIManager, and a
 * color taken from VCONimbusStyle. Several constants are null or fully transparent instead of a
 * visible color. Many RGB values repeat across groups, but each `new Color` is a distinct
 * instance.
 */
package ch.dunes.gui.graphics;

import ch.dunes.gui.UIUtils;

import java.awt.Color;

import javax.swing.UIManager;

public class VCOColors {

	public static final Color DEFAULTBACKGROUND = Color.WHITE;
	/**
	 * The same RGB as TABLEHEADERBACKGROUND_UNSELECTED and STATUSBARBACKGROUND, but a separate
	 * instance: Color.equals compares the packed ARGB value, so equals is true while == is false.
	 */
	public static final Color GLOBALBACKGROUND = new Color(204, 206, 206);
	public static final Color GLOBALBORDER_HIGHLIGHT = new Color(240, 251, 250);
	public static final Color GLOBALBORDER_SHADOW = new Color(122, 127,  130);

	/**
	 * Alpha 175 out of 255 is about 69% opaque white, so painting it over a component lightens
	 * whatever lies beneath it.
	 */
	public static final Color DISABLED = new Color(255, 255, 255, 175);
	
	/**
	 * These two RGB values are repeated for TABLEHEADERBACKGROUND_SELECTED_COLOR1/2 as separate
	 * constants, so changing one pair leaves the other unchanged.
	 */
	public static final Color DARKGRADIENTBACKGROUND_COLOR1 = new Color(240, 250, 250);
	public static final Color DARKGRADIENTBACKGROUND_COLOR2 = new Color(199, 199, 199);
	public static final Color LIGHTGRADIENTBACKGROUND_COLOR1 = Color.WHITE;
	public static final Color LIGHTGRADIENTBACKGROUND_COLOR2 = new Color(230, 230, 230);
	
	/**
	 * Alpha 0 makes this fully transparent whatever its RGB; each channel of Color's int
	 * constructors must lie in 0 to 255, or class initialization fails with an
	 * IllegalArgumentException.
	 */
	public final static Color TRANSPARENT = new Color(0, 0, 0, 0);
	
	/**
	 * Both empty-label colors use alpha 50, about 20% opacity: a dark tint for the small variant
	 * and a white one for the big variant.
	 */
	public static final Color EMPTYLABEL_SMALL = new Color(34, 34, 34, 50);
	public static final Color EMPTYLABEL_BIG = new Color(255, 255, 255, 50);
	public static final Color BINDINGPANEL = new Color(153, 153, 153);
	public static final Color SELECTION = new Color(110, 171, 224);
	public static final Color LEGAL_SPLASH = new Color(138, 148, 170);
	public static final Color LOGINLABEL = new Color(31,52,119);
	
	// Menu Bar
	public static final Color MENUBARBACKGROUND_UNSELECTED = null;
	/**
	 * The platform branch runs once, when VCOColors is first loaded, so the chosen color stays
	 * fixed for the life of the class even if UIUtils.dunesSelectionColor is changed later.
	 */
	public static final Color MENUBARBACKGROUND_SELECTED = UIUtils.isMacOs() ? UIUtils.dunesSelectionColor :  new Color(57, 81, 107);
	public static final Color MENUBARTEXT_UNSELECTED = new Color(34, 34, 34);
	public static final Color MENUBARTEXT_SELECTED = Color.WHITE;
	
	/**
	 * Same one-time platform choice as the selected menu bar background; off macOS it falls back
	 * to the light blue used for toolbar and table selection.
	 */
	public static final Color SUBMENUBACKGROUND_SELECTED = UIUtils.isMacOs() ? UIUtils.dunesSelectionColor :  new Color(227, 240, 247);
	public static final Color SUBMENUTEXT_SELECTED = new Color(34, 34, 34);
	
	// Tool barButton
	public static final Color TOOLBARBUTTONBACKGROUND_UNSELECTED = null;
	public static final Color TOOLBARBUTTONBACKGROUND_SELECTED = new Color(227, 240, 247);
	public static final Color TOOLBARBUTTONBACKGROUND_FOCUSED = new Color(227, 240, 247);
	/**
	 * The unselected toolbar variants are null rather than a color, so any code reading them has
	 * to handle null before painting with or deriving from them.
	 */
	public static final Color TOOLBARBUTTONBORDER_HIGHTLIGHT_UNSELECTED = null;
	public static final Color TOOLBARBUTTONBORDER_HIGHTLIGHT_SELECTED = new Color(57, 81, 107);
	public static final Color TOOLBARBUTTONBORDER_HIGHTLIGHT_FOCUSED = new Color(170, 199, 224);
	public static final Color TOOLBARBUTTONBORDER_SHADOW_UNSELECTED = null;
	public static final Color TOOLBARBUTTONBORDER_SHADOW_SELECTED = new Color(240, 251, 250);
	public static final Color TOOLBARBUTTONBORDER_SHADOW_FOCUSED = new Color(170, 199, 224);
	
	// Editor toolbar
	public static final Color EDITORTOOLBARBACKGROUND = new Color(232, 232, 232);
	
	/**
	 * Shares its RGB value with EDITORTOOLBARBACKGROUND as a separate instance.
	 */
	public static final Color ACTIONAREABACKGROUND = new Color(232, 232, 232);
	
	// Search Box
	public static final Color SEARCHBOXBACKGROUND = Color.WHITE;
	public static final Color SEARCHBOXBORDER = new Color(122, 127,  130);
	
	// Left area
	public static final Color LEFTAREATEXT_UNSELECTED = new Color(31,52,119);
	public static final Color LEFTAREATEXT_SELECTED = new Color(0, 0, 0);
	public static final Color LEFTAREATEXT_FOCUSED = new Color(34,34,34);
	
	public static final Color AREATEXT_RED = Color.red;
	
	public static final Color LEFTAREABACKGROUND_SELECTED_COLOR1 = new Color(73, 98, 157);
	public static final Color LEFTAREABACKGROUND_SELECTED_COLOR2 = new Color(157, 207, 235);
	public static final Color LEFTAREABACKGROUND_SELECTED_COLOR3 = new Color(76, 119, 187);
	public static final Color LEFTAREABACKGROUND_SELECTED_COLOR4 = new Color(167, 207, 237);
	public static final Color LEFTAREABACKGROUND_SELECTED_COLOR5 = new Color(93, 129, 194);
	
	public static final Color LEFTAREADROPDOWNBORDER =  new Color(31,52,119);
	
	// Splitter
	public static final Color SPLITTERBACKGROUND = new Color(199, 199, 199);
	public static final Color SPLITTERANCHOR = new Color(31,52,119);
	
	// Right background
	public static final Color RIGHTBACKGROUND = new Color(57, 81, 107);
	public static final Color TABCONTENTBACKGROUND = Color.WHITE;
	public static final Color TITLEGRADIENT_COLOR1 = new Color(88, 134, 182);
	/**
	 * This is the same instance as RIGHTBACKGROUND. Static fields initialize in textual order, so
	 * RIGHTBACKGROUND has to stay declared above it: a forward reference by simple name does not
	 * compile.
	 */
	public static final Color TITLEGRADIENT_COLOR2 = RIGHTBACKGROUND;
	public static final Color TITLETEXT = Color.WHITE;
	public static final Color DARKTITLETEXT = new Color(34,34,34);
	public static final Color RIGHTTOOLBARTEXT = new Color(117, 121,  130);
	

	// Info
	public static final Color INFOBACKGROUND = new Color(220, 224, 226);
	public static final Color INFOTEXT = new Color(34,34,34);
	public static final Color INFOBORDER = new Color(122, 127,  130);
	
	// Filter tooltip
	public static final Color FILTERTOOLTIPBACKGROUND_LIGHT = Color.WHITE;
	public static final Color FILTERTOOLTIPBACKGROUND_DEFAULT = new Color(235, 255, 207);
	public static final Color FILTERTOOLTIPBACKGROUND_GREEN = new Color(191, 255, 191);
	public static final Color FILTERTOOLTIPBACKGROUND_ORANGE = new Color(255, 229, 191);
	public static final Color FILTERTOOLTIPBACKGROUND_RED = new Color(255, 191, 191);
	public static final Color FILTERTOOLTIPBACKGROUND_BLUE = new Color(191, 191, 255);
	public static final Color FILTERTOOLTIPBACKGROUND_YELLOW = new Color(255, 255, 191);


	// Material
	public static final Color FIELDLABEL = new Color(117, 121,  130);
	public static final Color FIELDSEPARATOR = new Color(117, 121,  130);
	public static final Color FIELDBACKGROUND_UNEDITABLE_COLOR1 = new Color(196,196,196);
	public static final Color FIELDBACKGROUND_UNEDITABLE_COLOR2 = new Color(230, 230, 230);
	public static final Color FIELDBACKGROUND_EDITABLE_COLOR1 = new Color(196,196,196);
	public static final Color FIELDBACKGROUND_EDITABLE_COLOR2 = Color.WHITE;
	public static final Color FIELDTEXT_UNEDITABLE = new Color(1, 20,  40);
	public static final Color FIELDTEXT_EDITABLE = new Color(1, 20,  40);
	public static final Color FIELDTEXT_DISABLED = new Color(119, 119,  119);
	public static final Color FIELDBORDER_UNEDITABLE = new Color(19, 44,  63);
	public static final Color FIELDBORDER_EDITABLE = new Color(19, 44,  63);
	public static final Color LEGEND = new Color(119, 119,  119);
	
	// Tabs
	public static final Color TABBACKGROUND_UNSELECTED = new Color(122, 133,  155);
	public static final Color TABBACKGROUND_SELECTED = Color.WHITE;
	public static final Color TABBORDER_HIGHLIGHT_UNSELECTED = new Color(156, 164,  181);
	public static final Color TABBORDER_SHADOW_UNSELECTED = new Color(0, 0, 0);
	public static final Color TABBORDER_SELECTED = new Color(0, 0, 0);
	public static final Color TABTEXT_UNSELECTED = Color.WHITE;
	public static final Color TABTEXT_SELECTED = new Color(34,34,34);
	
	// Welcome screen
	public static final Color WELCOME_TITLE = new Color(43,69,128);
	public static final Color WELCOME_MODE = new Color(117, 121,  130);
	public static final Color LINK_COLOR = new Color(51,102,153);
	public static final Color LINK_COLOR_LIGHT= new Color(101, 168,  211);
	public static final Color WELCOME_LINE_COLOR1= new Color(184,189,192);
	/**
	 * White with alpha 0 is fully transparent, so a blend from WELCOME_LINE_COLOR1 toward it fades
	 * out instead of ending on white.
	 */
	public static final Color WELCOME_LINE_COLOR2= new Color(255, 255, 255, 0);
	public static final Color WELCOME_BUTTON_SELECTED= new Color(31,52,119);
	public static final Color WELCOME_BUTTON_FOCUSED= new Color(93, 129, 194);
	public static final Color WELCOME_BUTTON_TEXT= new Color(34,34,34);
	
	// Table header
	public static final Color TABLEHEADERBACKGROUND_UNSELECTED = new Color(204, 206, 206);
	public static final Color TABLEHEADERBACKGROUND_SELECTED_COLOR1 = new Color(240, 250, 250);
	public static final Color TABLEHEADERBACKGROUND_SELECTED_COLOR2 = new Color(199, 199, 199);
	public static final Color TABLEHEADERTEXT = new Color(34,34,34);
	public static final Color TABLEHEADERBORDER_HIGHLIGHT = new Color(240, 251, 250);
	public static final Color TABLEHEADERBORDER_SHADOW = new Color(122, 127,  130);
	
	// Table cells
	public static final Color TABLECELLTEXT_UNSELECTED = new Color(34, 34, 34);
	public static final Color TABLECELLTEXT_SELECTED = new Color(34,34,34);
	public static final Color TABLECELLBACKGROUND_UNSELECTED = Color.WHITE;
	public static final Color TABLECELLBACKGROUND_SELECTED = new Color(227, 240, 247);
	public static final Color TABLECELLBORDER_UNSELECTED = Color.WHITE;
	public static final Color TABLECELLBORDER_SELECTED = new Color(170, 199, 224);
	
	
	// Left table header
	public static final Color LEFTTABLEHEADERBACKGROUND_COLOR1 = new Color(170, 199, 224);
	public static final Color LEFTTABLEHEADERBACKGROUND_COLOR2 = Color.WHITE;
	public static final Color LEFTTABLEHEADERBORDER = new Color(170, 199, 224);
	public static final Color LEFTTABLEHEADERTEXT = new Color(31,52,119);
	
	// Left table row
	public static final Color LEFTTABLEROWBACKGROUND_UNSELECTED = null;
	public static final Color LEFTTABLEROWBACKGROUND_SELECTED = new Color(227, 240, 247);
	public static final Color LEFTTABLEROWTEXT_UNSELECTED = new Color(34, 34, 34);
	public static final Color LEFTTABLEROWTEXT_SELECTED = new Color(34,34,34);
	public static final Color LEFTTABLEROWBORDER_UNSELECTED = new Color(220, 224, 226);
	public static final Color LEFTTABLEROWBORDER_SELECTED = new Color(170, 199, 224);
	
	
	// Status Bar
	public static final Color STATUSBARBACKGROUND = new Color(204, 206, 206);
	public static final Color STATUSBARTEXT = new Color(117, 121,  130);
	public static final Color GREENSTATUSTEXT = new Color(0, 129, 0);
	public static final Color REDSTATUSTEXT = new Color(255, 0, 0);
	
	// Buttons
	public static final Color BUTTONARROWBORDER_EXTERNAL = new Color(171, 182, 196);
	public static final Color BUTTONARROWBORDER_HIGHLIGHT = new Color(240, 251, 250);
	public static final Color BUTTONARROWBORDER_SHADOW = new Color(122, 127,  130);
	public static final Color BUTTONARROWBACKGROUND = new Color(199, 199, 199);
	public static final Color BUTTONARROWBACKGROUND_COLOR1 = new Color(245,245, 245);
	public static final Color BUTTONARROWBACKGROUND_COLOR2 = new Color(148, 148,  148);
	public static final Color BUTTONARROWPICTO = new Color(19, 44,  63);
	
	// Script scrollbar
	public static final Color SCROLLBARBORDER_EXTERNAL = new Color(171, 182, 196);
	public static final Color SCROLLBARBORDER_HIGHLIGHT = new Color(240, 251, 250);
	public static final Color SCROLLBARBORDER_SHADOW = new Color(122, 127,  130);
	public static final Color SCROLLBARBACKGROUND = new Color(220, 224, 226);
	public static final Color SCROLLBARTHUMB = new Color(199, 199, 199);
	public static final Color SCROLLBARTHUMB_COLOR1 = new Color(245,245, 245);
	public static final Color SCROLLBARTHUMB_COLOR2 = new Color(157, 157,  157);
	public static final Color SCROLLBARTHUMB_COLOR3 = new Color(148, 148,  148);
	
	// Trees
	public static final Color TREEBACKGROUND_SELECTED = new Color(227, 240, 247);
	/**
	 * Alpha 0 lets the parent's background show through rows that are not selected.
	 */
	public static final Color TREEBACKGROUND_UNSELECTED = new Color(255, 255, 255, 0);
	public static final Color TREEBORDER_SELECTED = new Color(170, 199, 224);
	
	public static final Color TREETEXT_SELECTED = new Color(34,34,34);
	public static final Color TREETEXT_UNSELECTED = new Color(34,34,34);
	public static final Color TREETEXT_DISABLED = new Color(119, 119,  119);
	public static final Color TREEDESCRIPTION = new Color(119, 119,  119);
	
	/**
	 * POPUP initializes on its own first access, and that also triggers initialization of
	 * VCONimbusStyle for BACKGROUND, whose value is copied here as that same reference.
	 */
	public static class POPUP { 

		public static final Color BACKGROUND = VCONimbusStyle.MAIN_TAB_PANEL_BACKGROUND;
		public static final Color ICONBACKGROUND = new Color(154, 187, 217);
		public static final Color BORDER = new Color(154, 187, 217);
		public static final Color DARKBORDER = new Color(19, 44,  63);
		
		public static final Color TITLE =  new Color(1,20,43);
		public static final Color DESCRIPTION = new Color(117, 121,  130);
		
		/**
		 * The single-int constructor reads 0xRRGGBB and forces alpha to 255. For example, 0xfa6a0f
		 * gives red 250, green 106 and blue 15.
		 */
		public static final Color PROGRESSBAR_FORECOLOR1 = new Color(0xffffff);
		public static final Color PROGRESSBAR_FORECOLOR2 = new Color(0xfa6a0f);
		public static final Color PROGRESSBAR_FORECOLOR3 = new Color(0xffbf0f);
		
		public static final Color PROGRESSBAR_BACKCOLOR1 = new Color(0xffffff);
		/**
		 * 0x39516b is (57, 81, 107), the same RGB as RIGHTBACKGROUND, and 0x5886b6 below is (88,
		 * 134, 182), matching TITLEGRADIENT_COLOR1; editing one does not update the other.
		 */
		public static final Color PROGRESSBAR_BACKCOLOR2 = new Color(0x39516b);
		public static final Color PROGRESSBAR_BACKCOLOR3 = new Color(0x5886b6);
		
	}

	public static class BUTTONAREA { 

		public static final Color BACKGROUND = Color.WHITE;
		public static final Color BORDER = new Color(154, 187,  217);
	}

	public static class SEARCH { 

		/**
		 * The field is spelled BACKGOUND, and callers reference it by that spelling.
		 */
		public static final Color BACKGOUND = new Color(255, 255, 255);
		public static final Color BORDER = new Color(116,127,130);
		public static final Color TEXT = new Color(34,34,34);
	}
	
	// Viewer (view menu)
	public static class VIEWERVIEW {

		
		public static final Color TITLE_SELECTED = new Color(34,34,34);
		
		public static class POPUPBUTTON {
			
			/**
			 * The simple name resolves to the enclosing VIEWERVIEW.TITLE_SELECTED, so PICTO is
			 * that same Color instance.
			 */
			public static final Color PICTO = TITLE_SELECTED;
			
			public static final Color BACKGROUND = new Color(167, 207, 237);
			public static final Color HIGHLIGHTBORDER = new Color(154, 187,  217);
			public static final Color SHADOWBORDER = new Color(19, 44,  63);
		}
		
		
	}
	
	// Text area
	public static class TEXTAREA {
		
		public static final Color CARET = new Color(34,34,34);
		/**
		 * Has the same RGB as the top-level SELECTION but is declared separately, so the two can
		 * drift apart.
		 */
		public static final Color SELECTION = new Color(110, 171, 224);
		
		public static final Color LINE_SELECTED = new Color(227, 240, 247);
		public static final Color TEXT_SELECTED= Color.WHITE;
		
		public static final Color BRACKET_HIGHLIGHT = new Color(0, 0, 0); 
		
		public static final Color EOLMARKERCOLOR = new Color(0,153,153);
	
	}
	
	public static class WORKFLOWEXECUTION {

		public static final Color WAITINGMESSAGE = new Color(117, 121,  130);
		
		/**
		 * These aliases hold the outer constants' references, so a change to TITLETEXT,
		 * FIELDLABEL, FIELDTEXT_EDITABLE or FIELDBORDER_EDITABLE carries over here.
		 */
		public static final Color TITLE = VCOColors.TITLETEXT;
		public static final Color TITLEBORDER = Color.black;
		
		public static final Color TITLEDESCRIPTION = new Color(117, 121,  130);
		
		public static final Color SUBTITLETEXT = new Color(255,168,0);
		public static final Color SUBTITLEBORDER = new Color(255,168,0);
		
		public static final Color DESCRIPTIONTEXT = new Color(117, 121,  130);
		/**
		 * Read from UIManager once, when WORKFLOWEXECUTION is first accessed, so it reflects the
		 * look and feel installed by then. UIManager.getColor returns null when the key holds no
		 * Color.
		 */
		public static final Color DESCRIPTIONBACKGROUND = UIManager.getColor("ToolTip.background");
		/**
		 * This is the same instance as SUBTITLEBORDER, so the description border and the subtitle
		 * border always match.
		 */
		public static final Color DESCRIPTIONBORDER = SUBTITLEBORDER;
		
		public static final Color FIELDLABEL = VCOColors.FIELDLABEL;
		public static final Color FIELD = VCOColors.FIELDTEXT_EDITABLE;
		public static final Color FIELDBORDER = VCOColors.FIELDBORDER_EDITABLE;
		
	}
	
	// Synchronization
	public static class SYNCHRONIZATION {
		
		/**
		 * For example, 0xe9c8c8 decodes to (233, 200, 200). COMMIT and MERGE hold equal values but
		 * are separate instances.
		 */
		public static final Color DELETE = new Color(0xe9c8c8);
		public static final Color COMMIT = new Color(0xc8e9c8);
		public static final Color UPDATE = new Color(0xe9d7c8);
		public static final Color MERGE = new Color(0xc8e9c8);
		
	}

	// Progress bar
	public static class VALIDATOR {
		
		public static class PROGRESSBAR {
			
			/**
			 * 0x7f7fff is (127, 127, 255). Each validator color sets its main channels to 255 and
			 * the rest to 127.
			 */
			public static final Color BLUE = new Color(0x7f7fff);
			public static final Color GREEN = new Color(0x7fff7f);
			public static final Color YELLOW = new Color(0xffff7f);
			public static final Color RED = new Color(0xff7f7f);
		}
	}
	
}

/*
 * Holds the shared AWT fonts for the client UI as static constants built from two logical family
 * names. Most constants are new Font instances in a given style and point size. Others reuse
 * GLOBALFONT, GLOBALBOLD or TITLEFONT by reference, and the nested workflow classes mirror outer
 * constants the same way. All of them are created once, at class initialization.
 */
package ch.dunes.gui.graphics;

import java.awt.Font;

public class VCOFonts {

	/**
	 * These are Java logical font names, which the runtime maps to an installed platform font, so
	 * the glyphs that appear can differ between systems.
	 */
	public static final String fontName = "sansserif";
	public static final String codeFont = "monospaced";

	/**
	 * The size argument is in points; 12 is the base size that the plain and bold aliases below
	 * inherit.
	 */
	public static final Font GLOBALFONT = new Font(fontName, Font.PLAIN, 12);
	public static final Font GLOBALBOLD = new Font(fontName, Font.BOLD, 12);
	
	// HTML LINKS
	public static final Font LINK_FONT = new Font(fontName, Font.PLAIN, 12);
	
	// SCRIPT EDITOR
	public static final Font SCRIPTEDITOR = new Font(codeFont, Font.PLAIN, 13);

	// PROCESS LABELS
	public static final Font PROCESSTITLE = new Font(fontName, Font.PLAIN, 14);
	/**
	 * Aliases share the GLOBALFONT instance. Font.deriveFont returns a new Font, so callers can
	 * vary a shared font without touching the constant.
	 */
	public static final Font PROCESSTEXT = GLOBALFONT;
	public static final Font LOADING = GLOBALFONT;

	// MENU
	public static final Font MENU_UNSELECTED = new Font(fontName, Font.PLAIN, 12);
	public static final Font MENU_SHORTCUT = new Font(fontName, Font.PLAIN, 9);

	// LEGEND
	public final static Font LEGEND = new Font(fontName, Font.PLAIN, 9);
	public final static Font LEGENDITALIC = new Font(fontName, Font.ITALIC, 9);

	// Viewer (view menu)
	public static final Font VIEWERVIEW_SELECTED = new Font(fontName, Font.BOLD, 11);
	public static final Font VIEWERVIEW_UNSELECTED = new Font(fontName, Font.PLAIN, 11);
	public static final Font TABLEHEADER = new Font(fontName, Font.PLAIN, 11);

	// Tables cell
	public static final Font TABLECELL = new Font(fontName, Font.PLAIN, 10);
	public static final Font LEFTTABLEHEADER = new Font(fontName, Font.PLAIN, 10);
	public static final Font LEFTTABLECELL = new Font(fontName, Font.PLAIN, 11);

	// Tree
	public static final Font TREEITEM = new Font(fontName, Font.PLAIN, 11);
	public static final Font TREEITEM_DISABLED = new Font(fontName, Font.ITALIC, 11);
	public static final Font TREEDESCRIPTION = new Font(fontName, Font.ITALIC, 11);
	public static final Font TREEITEM_LOADING = new Font(fontName, Font.ITALIC, 11);
	public static final Font TREEITEM_LOADED = new Font(fontName, Font.BOLD, 11);

	// Title
	public static final Font TITLEFONT = new Font(fontName, Font.PLAIN, 16);
	public static final Font TITLEBOLD = new Font(fontName, Font.BOLD, 16);
	public static final Font SUBTITLEBOLD = new Font(fontName, Font.BOLD, 11);
	public static final Font SUBTITLE = new Font(fontName, Font.BOLD, 14);
	public static final Font WELCOMEFONT = new Font(fontName, Font.BOLD, 16);
	public static final Font WELCOMEBUTTON = GLOBALBOLD;
	public static final Font RIGHTTOOLBARTEXT = GLOBALFONT;
	public static final Font RIGHTTOOLBARFIELD = GLOBALFONT;
	public static final Font INFOBARKEY = GLOBALFONT;
	public static final Font INFOBARVALUE = GLOBALBOLD;
	public static final Font FILTERTOOLTIP = GLOBALFONT;

	/**
	 * Font.BOLD | Font.ITALIC combines the two style bits into one bold italic style.
	 */
	public static final Font EMPTYLABEL_SMALL = new Font(fontName, Font.BOLD | Font.ITALIC, 11);
	public static final Font EMPTYLABEL_BIG = new Font(fontName, Font.BOLD | Font.ITALIC, 14);
	public static final Font LEGAL_SPLASH = new Font(fontName, Font.PLAIN, 8);
	public static final Font LEGAL_ABOUT = new Font(fontName, Font.PLAIN, 10);

	public static final Font DESCRIPTION = new Font(fontName, Font.BOLD, 11);
	public static final Font LISTICON = new Font(fontName, Font.BOLD, 11);
	
	// Status bar
	public static final Font STATUS = GLOBALFONT;
	public static final Font STATUSBOLD = GLOBALBOLD;

	// Material
	public static final Font FIELD = GLOBALFONT;
	public static final Font FIELD_BOLD = GLOBALBOLD;
	public static final Font LOGIN_FIELD_LABEL = new Font(fontName, Font.BOLD, 12);
	public static final Font FIELD_DISABLED = new Font(fontName, Font.ITALIC, 11);
	public static final Font FIELDLABEL = new Font(fontName, Font.PLAIN, 11);

	public static class WORKFLOWEDITOR {

		public static final Font WORKFLOWITEM = new Font(fontName, Font.PLAIN, 11);
		public static final Font USERINTERACTION = new Font(fontName, Font.ITALIC, 11);

	}

	/**
	 * The nested class initializes after VCOFonts is loaded, so TITLE and the other aliases copy
	 * fields that have already been set.
	 */
	public static class WORKFLOWEXECUTION {

		public static final Font WAITINGMESSAGE = GLOBALBOLD;

		public static final Font TITLE = TITLEFONT;
		public static final Font TITLEDESCRIPTION = new Font(fontName, Font.ITALIC, 10);
		
		public static final Font SUBTITLE = new Font(fontName, Font.BOLD, 14);
		
		public static final Font DESCRIPTION = new Font(fontName, Font.PLAIN, 11);
		
		/**
		 * This is the same instance as the outer FIELDLABEL, so workflow field labels always match
		 * form labels.
		 */
		public static final Font FIELDLABEL = VCOFonts.FIELDLABEL;
		
		public static final Font FIELD = VCOFonts.FIELD;
	
	}


}

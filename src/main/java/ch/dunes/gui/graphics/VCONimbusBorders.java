/*
 * Holds shared Swing Border instances and one Insets value as static constants, each created once
 * at class initialisation and handed to every component that uses it. Line colours are read from
 * VCONimbusStyle constants, so that class is initialised first. MatteBorder and EmptyBorder
 * arguments run top, left, bottom, right.
 */
package ch.dunes.gui.graphics;

import java.awt.Color;
import java.awt.Insets;

import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.border.MatteBorder;

public class VCONimbusBorders {
	
	/** Application borders */
	public final static Insets  MAIN_PANEL_INSETS						= new Insets(10, 7, 7, 7);
	public final static Border TITLE_PANEL_BORDER						= new LineBorder(VCONimbusStyle.TITLE_PANEL_BORDER);
	public final static Border APP_FRAME_RIGHT_ELEMENTS_BORDER 			= new MatteBorder(0, 0, 0, 1, Color.white);
	public final static Border INSPECTOR_PANEL_BORDER 					= new EmptyBorder(20, 0, 5, 0);
	public final static Border SCHEMA_PANEL_BORDER 						= new EmptyBorder(0, 0, 5, 0);
	public final static Border NAVIGATION_PANEL_BORDER 					= new EmptyBorder(10, 5, 5, 5);
	
	/** Components borders */
	public final static Border TABLE_CELL_BORDER						= new CompoundBorder(new MatteBorder(1, 1, 0, 0, VCONimbusStyle.TABLE_BORDER),
																				new EmptyBorder (0, 4, 1, 4));
	/**
	 * Cells draw lines only on their top and left edges, so neighbouring cells never double a
	 * shared line; the rightmost cell adds the right edge to close the row. The inner EmptyBorder
	 * keeps 4 pixels of text padding on each side and 1 below.
	 */
	public final static Border TABLE_CELL_BORDER_RIGHTMOST				= new CompoundBorder(new MatteBorder(1, 1, 0, 1, VCONimbusStyle.TABLE_BORDER),
																				new EmptyBorder (0, 4, 1, 4));
	/**
	 * Built with the same arguments as TABLE_CELL_BORDER_RIGHTMOST but as a separate instance, so
	 * it draws identically.
	 */
	public final static Border TABLE_BORDER								= new CompoundBorder(new MatteBorder(1, 1, 0, 1, VCONimbusStyle.TABLE_BORDER),
																				new EmptyBorder (0, 4, 1, 4));
	
	public final static Border PRESENTATION_WIZARD_BORDER 				= new MatteBorder(1, 0, 0, 0, VCONimbusStyle.TABLE_BORDER);
	public final static Border PRESENTATION_WIZARD_NAVIGATOR_BORDER 	= new EmptyBorder(5, 5, 5, 0);
	public final static Border FRAME_TITLE_BORDER 						= new MatteBorder(0, 0, 1, 0, VCONimbusStyle.FRAME_TITLE_BORDER);
	
	/** Workflow related borders */
	public final static Border PALETTE_BORDER 							= new MatteBorder (1, 1, 0, 1, VCONimbusStyle.TITLE_PANEL_BORDER);
	public final static Border EDITOR_PANEL_BUTTONS_PANEL_BORDER 		= new MatteBorder (1, 0, 0, 0, VCONimbusStyle.TITLE_PANEL_BORDER);
	public final static Border EDITOR_TAB_PANEL_BORDER 					= new EmptyBorder (4, 2, 2, 4);
	public final static Border WORKFLOW_EDITOR_BORDER 					= new MatteBorder (1, 1, 1, 1, VCONimbusStyle.TITLE_PANEL_BORDER);
	/**
	 * CompoundBorder paints the outer line first and then insets the content by the inner
	 * EmptyBorder, giving a 1-pixel bottom line with 5 pixels above and below the toolbar content.
	 */
	public final static Border WORKFLOW_TRACE_PANEL_TOOLBAR_BORDER 		= new CompoundBorder(new MatteBorder(0, 0, 1, 0, VCONimbusStyle.TITLE_PANEL_BORDER),
																				new EmptyBorder (5, 2, 5, 2));
	
	public final static Border WORKFLOW_TRACE_PANEL_BORDER 				= new MatteBorder(1, 1, 1, 0, VCONimbusStyle.TITLE_PANEL_BORDER);
	
	public final static Border WIZARD_DISPLAY_PANEL_BORDER				= new EmptyBorder (10, 10, 10, 10);
	public final static Border WIZARD_ERROR_BORDER						= new CompoundBorder(new LineBorder(VCONimbusStyle.WIZARD_ERROR_BORDER),
																				new EmptyBorder (5, 5, 5, 5));
	
	// Single line borders
	public final static Border BOTTON_LINE_BORDER						= new MatteBorder(0, 0, 1, 0, VCONimbusStyle.TITLE_PANEL_BORDER);
	public final static Border TOP_LINE_BORDER							= new MatteBorder(1, 0, 0, 0, VCONimbusStyle.TITLE_PANEL_BORDER);

}

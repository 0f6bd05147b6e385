package ch.dunes.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.border.LineBorder;

/**
 * Line border that leaves CORNER_SIZE pixels at each end of every side, so the four corners stay
 * open.
 */
public class DunesLineBorder extends LineBorder {
	
	// The corner size
	protected static int CORNER_SIZE = 8;	
	
	/**
	 * @param color
	 */
	public DunesLineBorder(Color color) {
		super(color);
	}

	/**
	 * @param color
	 * @param thickness
	 */
	public DunesLineBorder(Color color, int thickness) {
		super(color, thickness);
	}

	/**
	 * @param color
	 * @param thickness
	 * @param roundedCorners
	 */
	public DunesLineBorder(Color color, int thickness, boolean roundedCorners) {
		super(color, thickness, roundedCorners);
	}
	
	/* (non-Javadoc)
	 * @see javax.swing.border.LineBorder#paintBorder(java.awt.Component, java.awt.Graphics, int, int, int, int)
	 */
	public void paintBorder(Component cmp, Graphics g, int x, int y, int width, int height) {
		Color oldColor = g.getColor();
		g.setColor(getLineColor());
		// Each side is drawn thickness times, one pixel further inward each pass, and shortened by
		// c at both ends.
		int i, c = CORNER_SIZE;
	
		for(i = 0; i < getThickness(); i++) {
			// With width 100 and c 8, the top line runs from x+8 to x+91.
			g.drawLine( x + c,             y + i,             x + width-1 - c,     y + i                 ); // top		
			g.drawLine( x + c,             y + height-i-1,    x + width-1 - c,     y + height-i-1        ); // bottom
			g.drawLine( x + i,             y + c,             x + i,               y + height-1 - c	     ); // left
			g.drawLine( x + width-1-i,     y + c,             x + width-1-i,       y + height-1 - c      ); // right
		}
		// Restores the caller's colour so later painting on the same Graphics is not affected.
		g.setColor(oldColor);
	}	

}

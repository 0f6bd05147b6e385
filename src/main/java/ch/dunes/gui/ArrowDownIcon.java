/*
 * Paints a filled, downward-pointing triangle of the stored width and height as a Swing icon.
 */
package ch.dunes.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.io.Serializable;

import javax.swing.Icon;

/**
 * Draw an arrow (down) as a filled triangle.
 */
public class ArrowDownIcon implements Icon, Serializable {

	public int width;
	public int height;
	
	private Color color;
	
	public Color getColor() {
		return color;
	}
	public void setColor(Color color) {
		this.color = color;
	}
	public ArrowDownIcon() {
		this(6, 3);
	}
	
	public ArrowDownIcon(Dimension dim) {
		width = dim.width;
		height = dim.height;
	}
	
	public ArrowDownIcon(int w, int h) {
		width = w;
		height = h;
	}
	
	/**
	 * Height is half the size by integer division, so a size of 7 gives a 7 by 3 icon.
	 */
	public ArrowDownIcon (int size) {
		width = size;
		height = size / 2;
	}
 
    public void paintIcon(Component c, Graphics g, int x, int y) {
		// The caller's color is saved here and restored after painting, just as the translate
		// below is undone.
		Color col = g.getColor();
		// An explicit color takes priority; otherwise the component's foreground is used, or an
		// even blend of its foreground and background when it is disabled.
		if (color != null)
			g.setColor(color);
        else if (c.isEnabled()) 
            g.setColor(c.getForeground());
        else 
            g.setColor(ColorHelper.blendColor(c.getForeground(), c.getBackground(), 0.5));
	    g.translate(x,y);
	    // The vertices are top-left, top-right and bottom-middle, so the default 6 by 3 icon gives
	    // (0,0), (6,0) and (3,3).
	    int px[] = {0, getIconWidth(), getIconWidth() / 2};
	    int py[] = {0, 0, getIconHeight()};
	    g.fillPolygon(px, py, 3);
	    g.translate(-x,-y);
		g.setColor(col);
    }
	 
	public int getIconWidth() {
		return width;
	}
	 
	public int getIconHeight() {
		return height;
	}
	 
}

/*
 * Paints a split-pane divider as a solid splitter-coloured bar with a bevel border and three small
 * cross-shaped grip marks at its centre. The marks run along the divider, vertically for a
 * horizontal split and horizontally otherwise. The antialiasing hint is switched on and reset
 * according to system properties.
 */
package ch.dunes.gui.plaf;

import ch.dunes.gui.graphics.VCOBorders;
import ch.dunes.gui.graphics.VCOColors;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.RenderingHints;

import javax.swing.JSplitPane;
import javax.swing.border.Border;
import javax.swing.plaf.basic.BasicSplitPaneDivider;
import javax.swing.plaf.basic.BasicSplitPaneUI;

public class DunesSplitPaneDivider extends BasicSplitPaneDivider {
	private static final long serialVersionUID = 1L;

	public DunesSplitPaneDivider(BasicSplitPaneUI ui) {
		super(ui);
	}
	

	public void paint(Graphics g) {
		// super.paint runs first, and the fill and bevel that follow cover the whole divider area.
		super.paint(g);

		Dimension size = getSize();
		
		Color oldColor = g.getColor();
		g.setColor(VCOColors.SPLITTERBACKGROUND);
		g.fillRect(0, 0, size.width, size.height);		

		Border b = VCOBorders.createDefaultBevelBorder();
		b.paintBorder(this, g, 0, 0, size.width, size.height);

		if( Boolean.getBoolean("ch.dunes.gui.antialiasing") ){
			((Graphics2D)g).setRenderingHint(RenderingHints.KEY_ANTIALIASING,
													 RenderingHints.VALUE_ANTIALIAS_ON);
		}

              /* expand control dot positions */
              int[] x = {0, 1, 1, 1, 1, 2};
              // Six points trace a plus shape three pixels across, from 0 to 2 on each axis.
              int[] y = {1, 1, 0, 2, 1, 1};

              Polygon cross = new Polygon(x, y, Math.min(x.length, y.length));

              int polygonWidth = 3;
              int polygonHeight = 3;
              int spaceBetweenPolygon = 5;

              // Centres the 3 x 3 cross in the divider, using integer halves of the size.
              int px = (size.width / 2) - (polygonWidth / 2);
              int py = (size.height / 2) - (polygonHeight / 2);

              cross.translate(px, py);

              g.setColor(VCOColors.SPLITTERANCHOR);

              // The first step moves by -5 and later steps by +5, so the three crosses sit 5 px
              // before the centre, at the centre and 5 px after it. Example: a centre y of 50
              // gives crosses at 45, 50 and 55.
              int translation = -spaceBetweenPolygon;
              for (int t=0; t<3; t++) {
              		// A horizontal split has a vertical divider, so the crosses are stacked
              		// vertically.
              		if (getBasicSplitPaneUI().getOrientation() ==  JSplitPane.HORIZONTAL_SPLIT) {
              				cross.translate(0, translation);
              		} else {
              				cross.translate(translation, 0);
              		}
              		translation = spaceBetweenPolygon;
               	// Filling and then outlining makes each small cross solid.
               	g.fillPolygon(cross);
               	g.drawPolygon(cross);
              }
              g.setColor(oldColor);

		// Resets the hint to default when the system property read here is true.
		if( Boolean.getBoolean("com.vmware.gui.antialiasing") ){
			((Graphics2D)g).setRenderingHint(RenderingHints.KEY_ANTIALIASING,
													 RenderingHints.VALUE_ANTIALIAS_DEFAULT);
		}

	}
}

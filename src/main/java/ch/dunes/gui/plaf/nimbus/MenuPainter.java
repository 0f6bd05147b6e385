/*
 * Nimbus painter that fills a panel-coloured rounded rectangle and outlines it with antialiased
 * corner arcs joined by straight edges.
 */
package ch.dunes.gui.plaf.nimbus;

import ch.dunes.gui.graphics.VCONimbusStyle;

import javax.swing.Painter;

import java.awt.Graphics2D;
import java.awt.RenderingHints;

public class MenuPainter implements Painter {

    @Override
    public void paint(Graphics2D g, Object c, int width, int height) {

        g.setPaint(VCONimbusStyle.PANEL_BACKGROUND);
        g.fillRoundRect(0, 0, width - 1, height - 1, 7, 7);

        g.setPaint(VCONimbusStyle.TAB_BORDER);
        Object antialiasingValue = g.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        // Each arc sits in an 8x8 box, making a quarter circle of radius 4. Example: at width 100
        // the top-right box spans x 91 to 99.
        g.drawArc   (0, 0, 8, 8, 90, 90);
        g.drawArc   (width - 9, 0, 8, 8, 0, 90);
        g.drawArc   (width - 9, height - 9, 8, 8, -90, 90);
        g.drawArc   (0, height - 9, 8, 8, -90, -90);
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, antialiasingValue);
        
        // The straight edges start 4 pixels in, where the arcs end.
        g.drawLine(0, 4, 0, height - 5);
        g.drawLine(width - 1, 4, width - 1, height - 5);
        g.drawLine(4, 0, width - 4, 0);
        g.drawLine(4, height - 1, width - 4, height - 1);
    }
}

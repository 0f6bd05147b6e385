/*
 * Nimbus painter for a tab: it fills a rounded shape and squares off the bottom corners. It then
 * draws the top arcs, the sides and the top edge, leaving the bottom open so the tab meets the tab
 * area.
 */
package ch.dunes.gui.plaf.nimbus;

import ch.dunes.gui.graphics.VCONimbusStyle;

import javax.swing.Painter;

import java.awt.Graphics2D;

public class TabbedPaneTabPainter implements Painter {

    @Override
    public void paint(Graphics2D g, Object object, int width, int height) {

        g.setPaint(VCONimbusStyle.PANEL_BACKGROUND);
        g.fillRoundRect(0, 0, width, height, 8, 8);
        // This covers the rounded bottom corners, so only the top corners look rounded.
        g.fillRect(0, height - 8, width, height - 8);
        
        g.setPaint(VCONimbusStyle.TAB_BORDER);


        g.drawArc(0, 0, 8, 8, 90, 90);
        g.drawArc(width-8, 0, 8, 8, 0, 90);
        
        g.drawLine(0, 4, 0, height-1);
        g.drawLine(width, 4, width, height-1);
        g.drawLine(4, 0, width-4, 0);
    }
}

/*
 * Nimbus painter that draws a border line five pixels above the bottom of the tab area and fills
 * the strip beneath it with panel background.
 */
package ch.dunes.gui.plaf.nimbus;

import ch.dunes.gui.graphics.VCONimbusStyle;

import javax.swing.Painter;

import java.awt.Graphics2D;

public class TabbedPaneTabAreaPainter implements Painter {
            
    @Override
    public void paint(Graphics2D g, Object object, int width, int height) {
        g.setPaint(VCONimbusStyle.TAB_BORDER);
            g.drawLine(0, height - 5, width, height - 5);
            
            g.setPaint(VCONimbusStyle.PANEL_BACKGROUND);
            // The fill starts just below the border line.
            g.fillRect(0, height - 4, width, height);
  }
}

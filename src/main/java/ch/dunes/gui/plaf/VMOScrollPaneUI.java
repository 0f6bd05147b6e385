/*
 * Scroll pane delegate that resets the pane background on each paint and passes the Graphics2D
 * returned by VCOGradient.panelGradient to the basic painting.
 */
package ch.dunes.gui.plaf;

import ch.dunes.gui.graphics.VCOColors;
import ch.dunes.gui.graphics.VCOGradient;

import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JComponent;
import javax.swing.plaf.basic.BasicScrollPaneUI;

public class VMOScrollPaneUI extends BasicScrollPaneUI {

	public VMOScrollPaneUI() {
		super();
	}
	
	@Override
	public void paint(Graphics g, JComponent c) {
		Graphics2D g2 = (Graphics2D) g;
	        c.setBackground(VCOColors.LIGHTGRADIENTBACKGROUND_COLOR1);
	        // super.paint draws with whatever Graphics2D panelGradient returns.
	        g2 = VCOGradient.panelGradient(g2, c);
		super.paint(g2, c);
	}

}

/*
 * Label UI that calls VCOGradient.stepGradient with the label before the basic label paint, so
 * whatever that call draws lies beneath the label's text, which is drawn with text anti-aliasing
 * on.
 */
package ch.dunes.gui.plaf;

import ch.dunes.gui.graphics.VCOGradient;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JComponent;
import javax.swing.plaf.basic.BasicLabelUI;

@SuppressWarnings("serial")
public class VCOStepLabelUI extends BasicLabelUI {
	
	@Override
	public void paint(final Graphics g, final JComponent c) {
		Graphics2D g2 = (Graphics2D) g;
		g2 = VCOGradient.stepGradient(g2, c);
        g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		super.paint(g, c);
	}
}

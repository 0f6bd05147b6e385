/*
 * Fills the label with a vertical gradient, COLOR2 at the top to COLOR1 at the bottom, then lets
 * the basic label UI draw the text over it.
 */
package ch.dunes.gui.plaf;

import ch.dunes.gui.graphics.VCOColors;

import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JComponent;
import javax.swing.plaf.basic.BasicLabelUI;

/**
 * Header label of a viewer table: a light vertical gradient under the text.
 */
public class VMOViewerViewTableHeaderUI extends BasicLabelUI {

	@Override
	public void paint(Graphics g, JComponent c) {
		// A copy carries the gradient paint, so super.paint gets g unchanged.
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setPaint(new GradientPaint(0, 0, VCOColors.LEFTTABLEHEADERBACKGROUND_COLOR2, 0, c.getHeight(),
				VCOColors.LEFTTABLEHEADERBACKGROUND_COLOR1));
		g2.fillRect(0, 0, c.getWidth(), c.getHeight());
		g2.dispose();
		super.paint(g, c);
	}
}

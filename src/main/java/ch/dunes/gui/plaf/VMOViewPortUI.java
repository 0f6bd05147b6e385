/*
 * Viewport delegate that forces the viewport background to the panel colour on every paint before
 * basic painting.
 */
package ch.dunes.gui.plaf;

import ch.dunes.gui.graphics.VCONimbusStyle;

import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JComponent;
import javax.swing.plaf.basic.BasicViewportUI;

public class VMOViewPortUI extends BasicViewportUI{
	private boolean isField = false;
	
	public VMOViewPortUI(boolean isField) {
		this.isField = isField;
	}
	
	// default ctor
	public VMOViewPortUI() {
		this.isField = false;
	}

	@Override
	public void paint(Graphics g, JComponent c) {
		Graphics2D g2 = (Graphics2D) g;
			// Set on each paint, so any background a caller gives the viewport is replaced here.
			c.setBackground(VCONimbusStyle.PANEL_BACKGROUND);
			super.paint(g2, c);
	}

}

/*
 * Panel delegate that paints a field-style background by setting the panel's background colour and
 * handing painting to VCOGradient.fieldGradient, passing whether the field is editable.
 */
package ch.dunes.gui.plaf;

import ch.dunes.gui.graphics.VCOColors;
import ch.dunes.gui.graphics.VCOGradient;

import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JComponent;
import javax.swing.plaf.PanelUI;

public class VCOFieldPanel extends PanelUI {

	/**
	 * Passed to the gradient painter; it starts true.
	 */
	boolean isEditable = true;

	public VCOFieldPanel() {
	}

	//---- Painting stuff ----------------------------

	public void paint(Graphics g, JComponent c) {

		Graphics2D g2 = (Graphics2D)g;

		// paint background
		c.setBackground(VCOColors.FIELDBACKGROUND_EDITABLE_COLOR2);
		g2 = VCOGradient.fieldGradient(g2, c, isEditable);
	}

}

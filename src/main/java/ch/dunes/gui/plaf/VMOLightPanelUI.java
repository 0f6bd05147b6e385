package ch.dunes.gui.plaf;

import ch.dunes.gui.graphics.VCONimbusStyle;

import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.plaf.PanelUI;

/**
 * Panel ui with a light plain background.
 */
public class VMOLightPanelUI extends PanelUI {

	/**
	 * Sets the panel background to the light panel color.
	 *
	 * @param g
	 *           the graphics to use for painting
	 *
	 * @param c
	 *           the JComponent whose background is set
	 */
	@Override
	public void paint(final Graphics g, final JComponent c) {
		// This only sets the background colour and draws nothing itself, so the change shows on a
		// later paint.
		c.setBackground(VCONimbusStyle.PANEL_BACKGROUND);
	}
}

package ch.dunes.gui.plaf;

import ch.dunes.gui.graphics.VCOGradient;

import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JComponent;
import javax.swing.plaf.PanelUI;

/**
 * Panel ui with pseudo gradient background.
 */
public class VMOGradientPanelUI extends PanelUI {

	/**
	 * Paints the default gradient as the panel background.
	 *
	 * @param g
	 *           the graphics to use for painting
	 *
	 * @param c
	 *           the JComponent underlying the gradient
	 */
	@Override
	public void paint(final Graphics g, final JComponent c) {
		Graphics2D g2 = (Graphics2D) g;

		// Painting is done entirely by the gradient helper; the value it returns is not used.
		g2 = VCOGradient.defaultGradient(g2, c);
	}
}

/*
 * Text pane UI delegate that turns text anti-aliasing on in the given Graphics and then lets the
 * basic text pane UI paint, so all of the text it draws is smoothed.
 */
package ch.dunes.gui.plaf;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.plaf.basic.BasicTextPaneUI;

/**
 * Text area ui implementation.
 */
public class VCOHyperTextAreaUI extends BasicTextPaneUI {

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void paintSafely(final Graphics g) {
		Graphics2D g2 = (Graphics2D) g;
		g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
				RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		super.paintSafely(g);
	}

}

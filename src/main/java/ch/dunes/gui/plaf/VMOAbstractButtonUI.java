/*
 * Paints flat buttons: installUI turns on rollover and turns off the button's own fill, border and
 * opacity, then paint draws a rounded grey frame and fill from the model state before the
 * superclass paints the text and icon.
 */
package ch.dunes.gui.plaf;

import ch.dunes.gui.UIUtils;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.AbstractButton;
import javax.swing.ButtonModel;
import javax.swing.JComponent;
import javax.swing.plaf.basic.BasicButtonUI;

/**
 * Flat button: a rounded frame appears under the pointer, filled while pressed or selected.
 */
public class VMOAbstractButtonUI extends BasicButtonUI {

	@Override
	public void installUI(JComponent c) {
		super.installUI(c);
		AbstractButton button = (AbstractButton) c;
		button.setRolloverEnabled(true);
		button.setContentAreaFilled(false);
		button.setBorderPainted(false);
		button.setOpaque(false);
	}

	@Override
	public void paint(Graphics g, JComponent c) {
		ButtonModel model = ((AbstractButton) c).getModel();
		// Draws on a copy so that antialiasing does not carry over to the graphics given to
		// super.paint.
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		if (model.isPressed() || model.isSelected()) {
			g2.setColor(UIUtils.dunesGray);
			// Width and height minus 1 keep the rounded shape inside the bounds.
			g2.fillRoundRect(0, 0, c.getWidth() - 1, c.getHeight() - 1, 8, 8);
		}
		if (model.isRollover() || model.isPressed() || model.isSelected()) {
			g2.setColor(UIUtils.dunesGrayBorder);
			g2.drawRoundRect(0, 0, c.getWidth() - 1, c.getHeight() - 1, 8, 8);
		}
		g2.dispose();
		super.paint(g, c);
	}
}

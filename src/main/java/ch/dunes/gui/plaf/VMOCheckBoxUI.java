/*
 * Check box UI whose default icon is one shared 10-by-10 pixel icon. The icon gets its box
 * background from VCOGradient.checkboxGradient and draws the border with a heavier stroke while
 * the box has focus. For a selected button it also draws a check mark two pixels thick. Its colors
 * come from VCOColors, depending on whether the component is enabled.
 */
package ch.dunes.gui.plaf;

import ch.dunes.gui.graphics.VCOColors;
import ch.dunes.gui.graphics.VCOGradient;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Stroke;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicCheckBoxUI;

/** 
 * Check box UI delegate overwriting the one provided by the used
 * Java Look and Feel
 *
 */
public class VMOCheckBoxUI extends BasicCheckBoxUI {

    private static final VMOCheckIcon m_icon = new VMOCheckIcon();
    private static final Stroke normalStroke = new BasicStroke();
    private static final Stroke focusedStroke = new BasicStroke(1.2f);
    
    public static ComponentUI createUI(final JComponent c) {
    	return new VMOCheckBoxUI();
    }
    
    @Override
	public void installUI(final JComponent c) {
    	super.installUI(c);
    }

    // superclass overwrites
    
    @Override
	public Icon getDefaultIcon() {
        return m_icon;
    }

    public static class VMOCheckIcon implements Icon {

		@Override
		public int getIconHeight() { return 10; }
		@Override
		public int getIconWidth() { return 10; }

		@Override
		public void paintIcon(final Component c, final Graphics g, int x, int y) {
            // Drawing happens on the passed Graphics itself, so the anti-aliasing hint, stroke and
            // color set below stay on it after the icon returns.
            Graphics2D g2 = (Graphics2D) g;
            
	        Color textColor = VCOColors.FIELDTEXT_UNEDITABLE;
	        Color borderColor = VCOColors.FIELDBORDER_UNEDITABLE;

	        if (c.isEnabled()) {
	            textColor = VCOColors.FIELDTEXT_EDITABLE;
	            borderColor = VCOColors.FIELDBORDER_EDITABLE;
	        }

			g2 = VCOGradient.checkboxGradient(g2, x, y, getIconWidth(), getIconHeight(), c.isEnabled());

			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
					RenderingHints.VALUE_ANTIALIAS_ON);

			if (c.hasFocus()) {
				((Graphics2D) g).setStroke(VMOCheckBoxUI.focusedStroke);
			}

			g.setColor(borderColor);
			// drawRect covers width + 1 pixels, so the 10 px size gives an outline 11 px across.
			g.drawRect(x, y, getIconWidth(), getIconHeight());

			((Graphics2D) g).setStroke(VMOCheckBoxUI.normalStroke);

			g.setColor(textColor);

			if (((AbstractButton) c).isSelected()) {
				// The mark sits in a 6-by-6 box 2 px inside the border. With the shifted x and y
				// and w = h = 6, the short stroke runs from (x, y+4) to (x+2, y+6) and the long
				// one from there to (x+6, y+2).
				x += 2;
				y += 2;
				int w = getIconWidth() - 4;
				int h = getIconHeight() - 4;

				// the loop is to draw a thicker line to create 2px wide line similar to radioButtons
				for (int t = 0; t < 2; t++) {
					g.drawLine(x, y + h / 4 + 3 - t, x + w / 3, y + h - t);
					g.drawLine(x + w / 3, y + h - t, x + w, y + 2 - t);
				}
			}

		}
    }
}

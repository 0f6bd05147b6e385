package ch.dunes.gui.tooltip;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicToolTipUI;

/**
 * UI of a panel tooltip: the tooltip is as large as its panel, which paints the content.
 */
public class PanelToolTipUI extends BasicToolTipUI {

	/**
	 * A new UI is made for each tooltip.
	 */
	public static ComponentUI createUI(JComponent c) {
		return new PanelToolTipUI();
	}

	@Override
	public void installUI(JComponent c) {
		super.installUI(c);
		// The panel is added in the center, so it fills the tooltip.
		c.setLayout(new BorderLayout());
	}

	@Override
	public void paint(Graphics g, JComponent c) {
		// the panel paints the content
	}

	@Override
	public Dimension getPreferredSize(JComponent c) {
		Insets insets = c.getInsets();
		// Only for PanelToolTip components; any other component fails on this cast.
		Dimension size = ((PanelToolTip) c).getPanel().getPreferredSize();
		return new Dimension(size.width + insets.left + insets.right, size.height + insets.top + insets.bottom);
	}
}

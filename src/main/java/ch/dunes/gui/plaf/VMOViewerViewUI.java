package ch.dunes.gui.plaf;

import ch.dunes.gui.UIUtils;
import ch.dunes.gui.graphics.VCONimbusStyle;

import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.plaf.basic.BasicPanelUI;

/**
 * Row of a viewer in the list of viewers: the panel background with a separating line below.
 */
public class VMOViewerViewUI extends BasicPanelUI {

	@Override
	public void paint(Graphics g, JComponent c) {
		// The whole panel is filled here, so no other background shows through.
		g.setColor(VCONimbusStyle.PANEL_BACKGROUND);
		g.fillRect(0, 0, c.getWidth(), c.getHeight());
		g.setColor(UIUtils.dunesGraySeparation);
		// The line sits on the last pixel row (height - 1); at height it would fall outside the
		// panel.
		g.drawLine(0, c.getHeight() - 1, c.getWidth(), c.getHeight() - 1);
	}
}

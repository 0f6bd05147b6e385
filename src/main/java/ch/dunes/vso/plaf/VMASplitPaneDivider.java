/*
 * Paints a split-pane divider as a flat gray bar with a light leading edge, a dark trailing edge
 * and three round grip dots, arranging them by the pane's orientation. Antialiasing is switched on
 * only for the dots and then reset.
 */
package ch.dunes.vso.plaf;

import ch.dunes.gui.ColorHelper;
import ch.dunes.gui.UIUtils;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JSplitPane;
import javax.swing.plaf.basic.BasicSplitPaneDivider;
import javax.swing.plaf.basic.BasicSplitPaneUI;

public class VMASplitPaneDivider extends BasicSplitPaneDivider
{
	private final Color highColor = ColorHelper.colorAddingBrightness(UIUtils.dunesGray50, 0.1F);
	private final Color darkColor = ColorHelper.colorAddingBrightness(UIUtils.dunesGray50, -0.18F);

	public VMASplitPaneDivider(BasicSplitPaneUI ui)
	{
		super(ui);
	}

	public void paint(Graphics g)
	{
		// The fillRect below covers the whole divider, so anything super.paint drew inside that
		// area is painted over.
		super.paint(g);
		
		Dimension size = this.getSize();
		Color oldColor = g.getColor();
		g.setColor(UIUtils.dunesGray50);
		g.fillRect(0, 0, size.width, size.height);

		// shadows
		if (this.getBasicSplitPaneUI().getOrientation() == JSplitPane.HORIZONTAL_SPLIT)
		{
			g.setColor(highColor);
			g.drawLine(0, 0, 0, size.height - 1);
			g.setColor(darkColor);
			g.drawLine(size.width - 1, 0, size.width - 1, size.height - 1);
		}
		else
		{
			g.setColor(highColor);
			g.drawLine(0, 0, size.width - 1, 0);
			g.setColor(darkColor);
			g.drawLine(0, size.height - 1, size.width - 1, size.height - 1);
		}

		// 'dots'
		if (Boolean.getBoolean("ch.dunes.gui.antialiasing"))
		{
			((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		}

		// Draws dots for t = -1, 0 and 1, spaced one divider thickness apart around the middle.
		// For a divider 8 wide and 300 high, py is 141, 149 and 157, px is 2, and each dot is 4
		// pixels across.
		for (int t = -1; t < 2; t++)
		{
			if (this.getBasicSplitPaneUI().getOrientation() == JSplitPane.HORIZONTAL_SPLIT)
			{
				int py = size.height / 2 - 1 + size.width * t;
				int px = 2;
				int radius = size.width / 2;
				g.setColor(UIUtils.dunesGrayTextAction);
				g.fillArc(px, py, radius, radius, 0, 360);
			}
			else
			{
				int py = 2;
				int px = size.width / 2 - 1 + size.height * t;
				int radius = size.height / 2;
				g.setColor(UIUtils.dunesGrayTextAction);
				g.fillArc(px, py, radius, radius, 0, 360);
			}
		}

		// Restores the caller's color and resets antialiasing to the default so later painting
		// with the same Graphics is unaffected.
		g.setColor(oldColor);
		if (Boolean.getBoolean("ch.dunes.gui.antialiasing"))
		{
			((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_DEFAULT);
		}
	}
}

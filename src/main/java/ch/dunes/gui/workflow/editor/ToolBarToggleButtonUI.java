/*
 * Toggle-button look for toolbars: when pressed or selected it shows a given pressed icon instead
 * of the normal one, or, without such an icon, draws a 3px highlight frame.
 */
package ch.dunes.gui.workflow.editor;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.SystemColor;

import javax.swing.AbstractButton;
import javax.swing.ButtonModel;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.plaf.basic.BasicToggleButtonUI;

public class ToolBarToggleButtonUI extends BasicToggleButtonUI
{
	Icon defaultIcon = null;

	Icon pressedIcon = null;

	public ToolBarToggleButtonUI(Icon pressedIcon)
	{
		this.pressedIcon = pressedIcon;
	}

	public ToolBarToggleButtonUI()
	{
	}

	/**
	 * With a pressed icon nothing is drawn here, since the icon swap shows the state. Otherwise
	 * three nested rectangles form the frame; on a 20x20 button they are 19x19 at 0, 17x17 at 1
	 * and 15x15 at 2.
	 */
	protected void paintButtonPressed(Graphics g, AbstractButton b)
	{
		if (pressedIcon == null)
		{
			g.setColor(SystemColor.textHighlight);
			Rectangle bounds = b.getBounds();
			g.drawRect(0, 0, bounds.width - 1, bounds.height - 1);
			g.drawRect(1, 1, bounds.width - 3, bounds.height - 3);
			g.drawRect(2, 2, bounds.width - 5, bounds.height - 5);
		}
	}

	public void paint(Graphics g, JComponent c)
	{
		AbstractButton b = (AbstractButton) c;
		ButtonModel model = b.getModel();
		super.paint(g, c);

		// The icon present at the first paint is kept as the normal icon, so a later setIcon from
		// outside is overwritten on the next paint.
		if (defaultIcon == null)
		{
			defaultIcon = b.getIcon();
		}

		// The swap happens after super.paint, so the new icon shows on the following repaint,
		// which setIcon requests when the icon changes.
		if (pressedIcon != null && (model.isSelected() || model.isPressed()))
		{

			b.setIcon(pressedIcon);

		}
		else
		{

			b.setIcon(defaultIcon);
		}
	}
}

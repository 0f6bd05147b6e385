/*
 * Paints a base icon, optionally translucent, and draws a second icon over its lower-right corner.
 * It reports a size 1.3 times the base so the overlay can reach past the base's edges.
 */
package ch.dunes.vso.state;

import ch.dunes.gui.UIUtils;

import java.awt.AlphaComposite;
import java.awt.Component;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.Icon;

public class CompositeIcon implements Icon
{
	private Icon baseIcon = UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/icons/Scheduled-task16x.png");
	private Icon otherIcon;
	/**
	 * -1 lies outside 0..1, so icons built without an alpha paint the base opaque.
	 */
	private float alpha = -1;	


	public CompositeIcon(Icon baseIcon, Icon plus)
	{
	
		this.baseIcon = baseIcon;
		otherIcon = plus;
	}
	

	
	public CompositeIcon(Icon baseIcon, Icon plus, float alphaValue)
	{
	
		this.baseIcon = baseIcon;
		otherIcon = plus;
		alpha = alphaValue;
	}



	/*(non-Javadoc)
	 * @see javax.swing.Icon#getIconHeight()
	 */
	public int getIconHeight()
	{
		// Truncated after scaling: a 16-pixel base reports 20, since 16 * 1.3 = 20.8, and an icon
		// with no overlay still reports the enlarged size.
		return  (int)( baseIcon.getIconHeight() * 1.3);
	}

	/*(non-Javadoc)
	 * @see javax.swing.Icon#getIconWidth()
	 */
	public int getIconWidth()
	{
		return  (int)(baseIcon.getIconWidth()*1.3);
	}

	/*(non-Javadoc)
	 * @see javax.swing.Icon#paintIcon(java.awt.Component, java.awt.Graphics, int, int)
	 */
	public void paintIcon(Component c, Graphics g, int x, int y)
	{
		Composite composite = null;
		if ( alpha >= 0 && alpha <= 1.0f ) {
			composite = ((Graphics2D) g).getComposite();
			((Graphics2D) g).setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha));
		}
		
		baseIcon.paintIcon(c, g, x, y);
		
		
		// g must be a Graphics2D here even when no alpha was applied. If the current composite
		// differs from the saved reference, which is null when no alpha was set, it is replaced by
		// opaque SRC_OVER before the overlay is painted.
		if ( ((Graphics2D) g).getComposite() != composite ) {
			((Graphics2D) g).setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER));
		}
		
		if ( otherIcon != null ) {
			// Aligns the overlay to the right and bottom of the enlarged box: a 20-pixel box and a
			// 14-pixel overlay place it at x + 6, y + 6.
			int nx = x + (int)((getIconWidth()-otherIcon.getIconWidth())/1.0);
			int ny = y + (int)((getIconHeight()-otherIcon.getIconHeight())/1.0);
			otherIcon.paintIcon(c, g, nx, ny);

		}
	}
}

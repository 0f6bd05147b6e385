/*
 * Look-and-feel delegate for radio buttons whose only change is the default icon: a 10 x 10
 * antialiased circle with a white or disabled-colour fill and a border-colour outline. The outline
 * is drawn thicker when the button has focus, and a selected button gets a smaller filled dot in
 * the middle. One static icon instance is shared by every button using this UI.
 */
package ch.dunes.gui.plaf;

import ch.dunes.gui.UIUtils;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.Arc2D;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicRadioButtonUI;

public class DunesRadioButtonUI extends BasicRadioButtonUI {

	/**
	 * One icon shared by all radio buttons using this UI; it holds no state and reads everything
	 * from the component it paints.
	 */
	private static final VMOCheckIcon m_icon = new VMOCheckIcon();
	private static final Stroke normalStroke = new BasicStroke();
	private static final Stroke focusedStroke = new BasicStroke(1.3f);

	public static ComponentUI createUI(JComponent c) {
		return new DunesRadioButtonUI();
	}

	public void installUI(JComponent c) {
		super.installUI(c);
	}

	public Icon getDefaultIcon() {
		return m_icon;
	}

	/**
	 * Stateless icon that takes enabled, focus and selection state from the component passed to
	 * paintIcon.
	 */
	public static class VMOCheckIcon implements Icon {
		public int getIconHeight() {
			return 10;
		}
		
		public int getIconWidth() {
			return 10;
		}
  
		public void paintIcon(Component c, Graphics g, int x, int y) {

			Graphics2D g2 = (Graphics2D)g;
						
			Color backColor = null;
			Color forColor = null;
			if( !c.isEnabled() ) {
				backColor = UIUtils.dunesDisabledBackground;
				forColor = UIUtils.dunesControlBorder;
			} else {
				backColor = Color.white;
				forColor = UIUtils.dunesControlBorder;
			}

			Shape arc;

			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
													RenderingHints.VALUE_ANTIALIAS_ON);

			g2.setColor(backColor);
			// A full 360-degree arc forms the circle; it is filled first so the outline drawn
			// afterwards sits on top.
			arc = new Arc2D.Double(x, y, getIconWidth(), getIconHeight(), 0, 360, Arc2D.OPEN);
			g2.fill(arc);
			
			// draw the outline, thicker when focused
			if ( c.hasFocus() ) {
				g2.setStroke(focusedStroke);
			}

			g2.setColor(forColor);
			g2.draw(arc);

			// The stroke goes back to normal before the dot is drawn so the focused width does not
			// affect it.
			g2.setStroke(normalStroke);

			// c must be an AbstractButton. The dot is inset 3 px and sized 10 - (2 * 3 - 1) = 5
			// px, filled in the outline colour that is still set.
			if( ((AbstractButton)c).isSelected() ) {
				final int factor = 3;
				int x1=x+factor;
				int y1=y+factor;
				int w1=getIconWidth()-((2*factor)-1);
				int h1=getIconHeight()-((2*factor)-1);
				arc = new Arc2D.Double(x1, y1, w1, h1, 0, 360, Arc2D.OPEN );
				g2.fill(arc);
			}
		


			// Antialiasing stays on after painting unless the ch.dunes.gui.antialiasing system
			// property is true, in which case the hint is reset to default.
			if ( Boolean.getBoolean("ch.dunes.gui.antialiasing") )
				{
					g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
															RenderingHints.VALUE_ANTIALIAS_DEFAULT);
				}

		}
	}
}

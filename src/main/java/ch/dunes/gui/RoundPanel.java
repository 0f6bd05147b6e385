/*
 * Draws a panel with rounded corners. paintComponent fills the background as a rounded rectangle
 * and outlines it. paintChildren clips the children to the same shape. The optional border colour
 * controls both the outline colour and a 1-pixel inset that keeps the children off the outline.
 */
package ch.dunes.gui;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.Area;
import java.awt.geom.RoundRectangle2D;

import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;

/**
 * Un Jpanel aux coins arrondi
 *
 */
public class RoundPanel extends JPanel {
	private static final long serialVersionUID = 1L;

	protected int strokeSize = 1;
	protected Dimension arcs = new Dimension(15, 15);

	private Color borderColor;

	private RoundRectangle2D roundClipRectangle = new RoundRectangle2D.Float();

	public RoundPanel() {
		setLayout(new BorderLayout());
		setOpaque(false);
	}

	/**
	 * Ignores every call, including the one in the constructor.
	 */
	@Override
	public void setOpaque(boolean isOpaque) {
	}

	@Override
	protected void paintBorder(Graphics g) {
	}

	@Override
	protected void paintChildren(Graphics g) {
		Graphics2D graphics = (Graphics2D) g;
		// if a border color is set, keep the children off the border
		int x = 0;
		if (borderColor != null) {
			x = 1;
		}
		// With a border colour, a 100x40 panel clips its children to a rounded rectangle at (1,1)
		// of size 98x38. Without one, the clip covers the full 100x40.
		roundClipRectangle.setRoundRect(x, x, getWidth() - 2 * x, getHeight() - 2 * x, arcs.width, arcs.height);
		Rectangle currentClip = graphics.getClipBounds();

		// clip the panel's children to the rounded rectangle
		Area roundedRectangle = new Area(roundClipRectangle);
		Area currentRectangle = new Area(currentClip);
		// Intersects with the existing clip, so children never paint outside the region Swing
		// asked to repaint.
		roundedRectangle.intersect(currentRectangle);
		graphics.setClip(roundedRectangle);
		graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		super.paintChildren(g);
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		Graphics2D graphics = (Graphics2D) g;
		graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

		// paint the panel's background
		graphics.setColor(getBackground());
		graphics.fillRoundRect(0, 0, getWidth() - 1, getHeight() - 1, arcs.width, arcs.height);

		// use the border color and stroke only if the border color property was set
		if (borderColor != null) {
			graphics.setColor(borderColor);
			graphics.setStroke(new BasicStroke(strokeSize));
		}
		// Without a border colour, the graphics colour is still the background, so the outline
		// blends into the fill at the default stroke.
		graphics.drawRoundRect(0, 0, getWidth() - 1, getHeight() - 1, arcs.width, arcs.height);
		// set the stroke size back to 1
		graphics.setStroke(new BasicStroke());
	}

	@Override
	public void setBorder(Border border) {
		// Wraps any border in a 1-pixel empty border, leaving room for the outline drawn in
		// paintComponent.
		super.setBorder(new CompoundBorder(new EmptyBorder(1, 1, 1, 1), border));
	}

	public void setBorderColor(Color c) {
		borderColor = c;
		// Calls the superclass directly so the border is not wrapped again. With null, the inset
		// and the border colour are both removed.
		if (c == null) {
			super.setBorder(null);
		} else {
			super.setBorder(new EmptyBorder(1, 1, 1, 1));
		}
	}

}

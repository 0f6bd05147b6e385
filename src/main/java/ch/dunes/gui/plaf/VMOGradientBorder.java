package ch.dunes.gui.plaf;

import java.awt.Color;
import java.awt.Component;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Paint;
import java.awt.SystemColor;

import javax.swing.SwingConstants;
import javax.swing.border.Border;

/**
 * Provides a one-sided gradient border. 
 */
public class VMOGradientBorder implements Border, SwingConstants {

	/*
	 * the start and end colors of the border gradient
	 */
	private Color borderColor1 = SystemColor.control;
	/**
	 * These defaults are always replaced, because every constructor ends in the four-argument one.
	 */
	private Color borderColor2 = SystemColor.control;
	/*
	 * the tickness of the border
	 */
	private int tickness = 1;
	/*
	 * the position of the border on the compoment
	 */
	private int position = SwingConstants.NORTH;


	public VMOGradientBorder(final int p) {
		// Defaults to a 1 px line in the control shadow colour at both ends, so the gradient is
		// flat.
		this(p, SystemColor.controlShadow, SystemColor.controlShadow, 1);
	}

	/**
	 * Constructs the border.
	 *
	 * @param p
	 *           the position of the border. Can choose one of NORTH, SOUTH, EAST
	 *           or WEST
	 *
	 * @param c1
	 *           the start color of the border
	 *
	 * @param c2
	 *           the end color of the border
	 */
	public VMOGradientBorder(final int p, final Color c1, final Color c2) {
		this(p, c1, c2, 1);
	}

	/**
	 * Constructs the border.
	 *
	 * @param p
	 *           the position of the border. Can choose one of NORTH, SOUTH, EAST
	 *           or WEST
	 *
	 * @param c1
	 *           the start color of the border
	 *
	 * @param c2
	 *           the end color of the border
	 *
	 * @param t
	 *           the tickness of the border
	 */
	public VMOGradientBorder(final int p, final Color c1, final Color c2, final int t) {
		position = p;
		borderColor1 = c1;
		borderColor2 = c2;
		tickness = t;
	}

	/**
	 * Paints the border. Implements {@link javax.swing.border.Border}.
	 *
	 */
	@Override
	public void paintBorder(final Component c, final Graphics g, final int x, final int y, final int width, final int height) {
		Graphics2D g2 = (Graphics2D) g;
		
		final Color oldColor = g.getColor();



		int i = 0;

		// Each pass draws one 1 px line, moving inwards from the chosen edge; a thickness of 0 or
		// less draws nothing.
		for (i = 0; i < tickness; i++) {
			if (position == NORTH) {
				final Paint p = new GradientPaint(x,y + i,
									borderColor1,
									x + width,y + i,
									borderColor2);
				g2.setPaint(p);
				// The gradient runs from the left edge to the right edge of this one line.
				g.drawLine(x, y + i, x + width - 1, y + i);
			}
			else if (position == SOUTH) {
				final Paint p = new GradientPaint(x,y + height - i - 1,
						borderColor1,
						x + width - 1,y + height - i - 1,
						borderColor2);
				g2.setPaint(p);
				g.drawLine(x, y + height - i - 1, x + width - 1, y + height - i - 1);
			}
			else if (position == WEST) {
				final Paint p = new GradientPaint(x + i,y,
						borderColor1,
						x + i,y + height - 1,
						borderColor2);
				g2.setPaint(p);
				g.drawLine(x + i, y, x + i, y + height - 1);
			}
			else if (position == EAST) {
				final Paint p = new GradientPaint(x + width - 1 - i,y,
						borderColor1,
						x + width - 1 - i,y + height - 1,
						borderColor2);
				g2.setPaint(p);
				g.drawLine(x + width - 1 - i, y, x + width - 1 - i, y + height - 1);
			}
		}

		// Restoring the colour also replaces the gradient paint set above.
		g.setColor(oldColor);
	}

	/**
	 * Returns the inset of the border. Implements {@link javax.swing.border.Border}.
	 *
	 */
	@Override
	public Insets getBorderInsets(final Component c) {
		if (position == NORTH)
			return new Insets(tickness, 0, 0, 0);
		else if (position == SOUTH)
			return new Insets(0, 0, tickness, 0);
		else if (position == EAST)
			return new Insets(0, 0, 0, tickness);
		else
			return new Insets(0, tickness, 0, 0);
	}

	/**
	 * Returns false; the border is not opaque.
	 * Implements {@link javax.swing.border.Border}.
	 *
	 */
	@Override
	public boolean isBorderOpaque() {
		return false;
	}
}

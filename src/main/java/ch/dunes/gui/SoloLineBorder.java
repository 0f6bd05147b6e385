/*
 * Paints a single line of chosen colour and thickness along one side of a component, the side
 * given by a SwingConstants position, and reports insets that reserve only that side. The
 * one-argument and two-argument constructors fall back to a thickness of 1, and the one-argument
 * constructor also uses the shadow colour.
 */
package ch.dunes.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.SystemColor;

import javax.swing.SwingConstants;
import javax.swing.border.Border;

public class SoloLineBorder implements Border, SwingConstants {

	private Color borderColor = SystemColor.control;
	private int tickness = 1;
	private int position = NORTH;

	/**
	 * construct a line border by only specify the position
	 */
	public SoloLineBorder(int position) {
		this(position, SystemColor.controlShadow, 1);
	}

	/**
	 * construct a line border by specify the position and color
	 */
	public SoloLineBorder(int position, Color c) {
		this(position, c, 1);
	}

	/**
	 * construct a line border by specify the position and color and the tickness
	 */
	public SoloLineBorder(int position, Color c, int tickness) {
		this.position = position;
		this.borderColor = c;
		this.tickness = tickness;
	}

	public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {

		// Restoring the colour afterwards leaves the Graphics as the caller passed it.
		Color oldColor = g.getColor();
		g.setColor(borderColor);
		int i = 0;
		// Each pass draws one pixel line, stepping inward from the chosen edge; a position other
		// than the four sides draws nothing.
		for (i = 0; i < tickness; i++) {
			if (position == NORTH)
				g.drawLine(x, y + i, x + width - 1, y + i);
			else if (position == SOUTH)
				g.drawLine(x, y + height - i - 1, x + width - 1, y + height - i - 1);
			else if (position == WEST)
				g.drawLine(x + i, y, x + i, y + height - 1);
			else if (position == EAST)
				g.drawLine(x + width - 1 - i, y, x + width - 1 - i, y + height - 1);

		}
		g.setColor(oldColor);
	}

	/**
	 * Any position other than NORTH, SOUTH or EAST reserves a left inset.
	 */
	public Insets getBorderInsets(Component c) {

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
	 * Not opaque, since only one edge is painted.
	 */
	public boolean isBorderOpaque() {
		return false;
	}

}

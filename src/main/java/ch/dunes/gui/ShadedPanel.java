/*
 * Fills the panel with a two-colour linear gradient, but only while the panel is opaque. The
 * gradient always starts at the top-left offset point. Its end point depends on the orientation:
 * the right edge, the bottom edge, or a square diagonal. Calling setBackground derives both
 * gradient colours from the new background, replacing any colours set earlier.
 */
package ch.dunes.gui;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.LayoutManager;
import java.awt.Paint;
import java.awt.Rectangle;

import javax.swing.JPanel;

/**
 * Un panel rempli d'un dégradé de couleurs
 *
 */
public class ShadedPanel extends JPanel {

	private static final long serialVersionUID = 1L;
	private Color endColor = Color.blue;

	private Color startColor = Color.red;

	private int orientation = HORIZONTAL;

	/**
	 * The four offsets are added to the gradient's start point (left, top) and end point (right,
	 * bottom), shifting where the colour change begins and ends.
	 */
	private int gradianOffsetLeft = 0, gradianOffsetRight = 0, gradianOffsetTop = 0, gradianOffsetBottom = 0;

	public static final int HORIZONTAL = 0;
	public static final int VERTICAL = 1;
	/**
	 * DIAGONAL_HORIZONTAL and DIAGONAL_VERTICAL have distinct values, so each selects its own
	 * branch below.
	 */
	public static final int DIAGONAL_HORIZONTAL = 2; // from topleft to
														// bottomright
	public static final int DIAGONAL_VERTICAL = 3; // from topleft to
													// bottomright

	public ShadedPanel() {
		super();
	}

	public void setShadeColor(Color start, Color end) {
		setStartColor(start);
		setEndColor(end);
	}

	/**
	 * The start colour is the background brightened by 0.1 and the end colour is the background
	 * darkened by 0.1, so every background change resets the shade.
	 */
	public void setBackground(Color c) {
		super.setBackground(c);
		Color c1 = ColorHelper.colorAddingBrightness(c, 0.1f);
		Color c2 = ColorHelper.colorAddingBrightness(c, -0.1f);
		setShadeColor(c1, c2);
	}

	public ShadedPanel(LayoutManager l) {
		super(l);
	}

	public void setStartColor(Color c) {
		startColor = c;
	}

	public void setEndColor(Color c) {
		endColor = c;
	}

	public void setOrientation(int o) {
		orientation = o;
	}

	public void setGradientOffset(int top, int left, int bottom, int right) {
		gradianOffsetTop = top;
		gradianOffsetLeft = left;
		gradianOffsetBottom = bottom;
		gradianOffsetRight = right;
	}

	public void paintComponent(Graphics g) {
		super.paintComponent(g);
		if (isOpaque()) {
			Graphics2D g2 = (Graphics2D) g;
			Rectangle r = new Rectangle(0, 0, getWidth(), getHeight());
			Paint p = null;
			// For a 200x50 panel with zero offsets, HORIZONTAL runs from (0,0) to (200,0), and
			// VERTICAL runs from (0,0) to (0,50).
			if (orientation == HORIZONTAL) {
				p = new GradientPaint(r.x + gradianOffsetLeft, r.y + gradianOffsetTop, startColor, r.x + r.width + gradianOffsetRight, r.y + gradianOffsetBottom,
						endColor);
			} else if (orientation == VERTICAL) {
				p = new GradientPaint(r.x + gradianOffsetLeft, r.y + gradianOffsetTop, startColor, r.x + gradianOffsetRight, r.y + r.height + gradianOffsetBottom,
						endColor);
			} else if (orientation == DIAGONAL_HORIZONTAL) {
				// Uses the longer side, so a 200x50 panel gets a 45-degree gradient ending at
				// (200,200), beyond the bottom edge.
				int off = (r.height > r.width) ? r.height : r.width;
				p = new GradientPaint(r.x + gradianOffsetLeft, r.y + gradianOffsetTop, startColor, r.x + off + gradianOffsetRight, r.y + off + gradianOffsetBottom,
						endColor);
			} else if (orientation == DIAGONAL_VERTICAL) {
				// Uses the shorter side, so the same 200x50 panel ends at (50,50) and has the end
				// colour from there on.
				int off = (r.height > r.width) ? r.width : r.height;
				p = new GradientPaint(r.x + gradianOffsetLeft, r.y + gradianOffsetTop, startColor, r.x + off + gradianOffsetRight, r.y + off + gradianOffsetBottom,
						endColor);
			}
			g2.setPaint(p);
			// Because r.x and r.y are 0, the width and height passed here equal the panel's own
			// size.
			g2.fillRect(r.x, r.y, r.x + r.width, r.y + r.height);
		}
	}
}

/*
 * Fills the panel with a vertical gradient from the start colour at the top to the end colour at
 * the bottom, recomputed from the current size on every paint.
 */
package ch.dunes.gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JPanel;

/**
 * JPanel with a dynamic gradient background based on the bounds of the panel.
 */
public class GradientBackgroundPanel extends JPanel {

	private static final long serialVersionUID = 1L;
    private Color startColor;
    private Color endColor;

    public void setStartBackgroundColor(Color color) {
    	this.startColor = color;
    }
    public void setEndBackgroundColor(Color color) {
    	this.endColor = color;
    }
    
    @Override
    public void paintComponent(Graphics g) {
        // Falls back to normal painting unless opaque and both colours are set; at height 100 the
        // row at y 50 gets the midpoint colour.
        if (isOpaque() && startColor != null && endColor != null) {
            Graphics2D g2d = (Graphics2D) g;
            Dimension d = getSize();
            g2d.setPaint(new GradientPaint(0f, 0f, startColor, 0f, d.height, endColor, false));
            g2d.fillRect(0, 0, d.width, d.height); 
        }
        else {
            super.paintComponent(g);
        }
    }
}

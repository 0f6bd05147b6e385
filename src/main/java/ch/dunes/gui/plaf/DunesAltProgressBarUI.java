/*
 * Paints progress bars with gradient fills, a darker outline and a highlight line, in both
 * determinate and indeterminate mode. Each component gets its own instance, so colours set through
 * the selection setters affect only that bar. Both paint methods first shrink the bar rectangle by
 * the border insets and fill it with a background gradient, then draw the bar and, if asked, the
 * progress text. Indeterminate mode draws stripes whose position follows the system clock, and
 * draws them only for horizontal bars.
 */
package ch.dunes.gui.plaf;

import ch.dunes.gui.ColorHelper;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Shape;
import java.util.Date;

import javax.swing.BoundedRangeModel;
import javax.swing.JComponent;
import javax.swing.JProgressBar;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicProgressBarUI;

public class DunesAltProgressBarUI extends BasicProgressBarUI {

	/**
	 * When null, the getters fall back to the colours from the basic UI.
	 */
	private Color localSelectionForeground = null;
	private Color localSelectionBackground = null;

	/**
	 * A new instance per component, so per-bar selection colours are not shared.
	 */
	public static ComponentUI createUI(JComponent c) {
		return new DunesAltProgressBarUI();
	}
	public void setSelectionForeground(Color color) {
		localSelectionForeground = color;
	}

	protected Color getSelectionForeground() {
		if (localSelectionForeground == null) {
			return super.getSelectionForeground();
		}
		return localSelectionForeground;
	}
	
	public void setSelectionBackground(Color color) {
		localSelectionBackground = color;
	}

	protected Color getSelectionBackground() {
		if (localSelectionBackground == null) {
			return super.getSelectionBackground();
		}
		return localSelectionBackground;
	}
	public void paintIndeterminate(Graphics g, JComponent c) {
	    BoundedRangeModel model = progressBar.getModel();
	    int bubbleSize = 10;

	    int barRectX = 0;
        int barRectY = 0;
		// Width minus both insets, for example 100 wide with 2-pixel left and right insets gives
		// 96.
		int barRectWidth = progressBar.getWidth();
		int barRectHeight = progressBar.getHeight();

		Insets insets = progressBar.getInsets();      // area for border
		barRectX += insets.left;
		barRectY += insets.top;
		barRectWidth -= (insets.right + barRectX);
		barRectHeight -= (insets.bottom + barRectY);

		Shape oldClip = g.getClip();

        int val = progressBar.getValue() - progressBar.getMinimum();
        int w = barRectWidth;
        // The bar spans the whole width minus one pixel on each side, because the amount of
        // progress is unknown.
        if (progressBar.getOrientation()==JProgressBar.HORIZONTAL) {
            w = barRectWidth-2;
        }
        int h = barRectHeight;
        if (progressBar.getOrientation()==JProgressBar.VERTICAL) {
            h = Math.round((barRectHeight) * val / progressBar.getMaximum());
        }


		// Paint the whole area with the fill color
		g.setColor(progressBar.getBackground());
		
		// The background gets a vertical gradient, slightly darker at the top and slightly
		// brighter at the bottom.
		GradientPaint gbPaint = new GradientPaint(barRectX,barRectY+1,
							ColorHelper.colorAddingBrightness(c.getBackground(), -0.05f),
							barRectX,barRectY+barRectHeight-1,
							ColorHelper.colorAddingBrightness(c.getBackground(), 0.05f));
		 ((Graphics2D)g).setPaint(gbPaint);
	     g.fillRect(barRectX, barRectY, barRectWidth, barRectHeight);
	
	    Color pbColor = progressBar.getForeground();
        // The stripe offset depends only on the clock, so each repaint shifts the stripes.
        long t = new Date().getTime();
        // offset of the moving stripes, cycling every 40 steps of 50 ms
        int mover = (int)(t / 50) % 40 - 20;
		g.setColor(pbColor);
		if (progressBar.getOrientation()==JProgressBar.HORIZONTAL) {
		    int arc = 3;
			// Paint the bar with the foreground color
			g.setColor(pbColor.darker());
		    g.fillRoundRect(barRectX+1, barRectY+1, w, barRectHeight-2, arc, arc);

		    GradientPaint gPaint = new GradientPaint(barRectX+1,barRectY+2,
		    					ColorHelper.colorAddingBrightness(pbColor, -0.2f),
		    					barRectX+1,barRectY+barRectHeight-4,
		    					ColorHelper.colorAddingBrightness(pbColor, 0.2f));
			((Graphics2D)g).setPaint(gPaint);
		    // The inner gradient is inset 2 pixels from the outline on each side, leaving the
		    // darker rim visible.
		    g.fillRoundRect(barRectX+3, barRectY+2, w-4, barRectHeight-4, 1,1);
		    
			((Graphics2D)g).setPaint(null);

			g.setColor(ColorHelper.colorAddingBrightness(pbColor, 0.5f));
			// The highlight runs from x+4 to x+w-3, so it is drawn only when w is wide enough for
			// that span to be positive.
			if (w>6) {
		    	g.drawLine(barRectX+4, barRectY+2, barRectX+w-3, barRectY+2);
			}
			int paralel = barRectHeight-3;
			// Stripes are spaced 20 pixels apart, and the loop runs 41 pixels past the end so a
			// negative mover still fills the right edge. Only stripes strictly inside the bar, 2
			// pixels from either end, are drawn, each as a dark, mid and light line.
			for (int px=barRectX+1;px < barRectX+w+41;px+=20) {
				if ((px+mover) > barRectX+2 && (px+mover) <(barRectX+w-2)) {
					g.setColor(ColorHelper.colorAddingBrightness(pbColor, -0.5f));
					g.drawLine(px+mover-1, barRectY+3, px+mover-1, barRectY+barRectHeight-5);
					g.setColor(ColorHelper.colorAddingBrightness(pbColor, 0.0f));
					g.drawLine(px+mover, barRectY+2, px+mover, barRectY+barRectHeight-4);
					g.setColor(ColorHelper.colorAddingBrightness(pbColor, 0.35f));
					g.drawLine(px+mover+1, barRectY+3, px+mover+1, barRectY+barRectHeight-5);
				}
			}
		}
           	     
	    // The fill amount is needed only to position the progress string.
	    int amountFull = getAmountFull(insets, barRectWidth, barRectHeight);
	    if (progressBar.isStringPainted()) {
	        paintString(g, barRectX, barRectY, barRectWidth, barRectHeight, amountFull, insets);
        }
    }

	/**
	 * Paint the progress bar at the determinate (normal) mode.
	 *
	 * @param g  the <code>Graphics</code> context used for painting
	 * @see #paint
	 */
	public void paintDeterminate(Graphics g, JComponent c) {
	    BoundedRangeModel model = progressBar.getModel();

	    int barRectX = 0;
        int barRectY = 0;
		int barRectWidth = progressBar.getWidth();
		int barRectHeight = progressBar.getHeight();

		Insets insets = progressBar.getInsets();      // area for border
		barRectX += insets.left;
		barRectY += insets.top;
		barRectWidth -= (insets.right + barRectX);
		barRectHeight -= (insets.bottom + barRectY);

		Shape oldClip = g.getClip();

		int w = barRectWidth;
		int h = barRectHeight;
        
        
        // val is measured from the minimum, so a bar from 50 to 150 at value 75 gives 25.
        int val = progressBar.getValue() - progressBar.getMinimum();
        if (progressBar.getOrientation()==JProgressBar.HORIZONTAL) {
            // The multiplication is done in long arithmetic to avoid int overflow. The result is
            // scaled by the range from minimum to maximum. For example, a width of 102, a value of
            // 25 and a range of 0 to 100 give w
            // = 25.
            w = (int)Math.floor((long)(barRectWidth - 2) * val / Math.max(1L, (long)progressBar.getMaximum() - progressBar.getMinimum()));
        }
        else {
            // Same scaling on the height. For example, height 52, value 50 and a range of 0 to 100
            // give h = 25. Math.max keeps the divisor at least 1 when minimum equals maximum.
            h = (int)Math.floor((long)(barRectHeight - 2) * val / Math.max(1L, (long)progressBar.getMaximum() - progressBar.getMinimum()));     
        }

		// Paint the whole area with the fill color
		g.setColor(progressBar.getBackground());
		
		GradientPaint gbPaint = null;
		
		// The gradient runs across the bar's thickness: top to bottom for horizontal bars, left to
		// right for vertical ones.
		if (progressBar.getOrientation()==JProgressBar.HORIZONTAL) {
			gbPaint = new GradientPaint(barRectX,barRectY+1,
							ColorHelper.colorAddingBrightness(c.getBackground(), -0.05f),
							barRectX,barRectY+barRectHeight-1,
							ColorHelper.colorAddingBrightness(c.getBackground(), 0.05f));
		}
		else {
			gbPaint = new GradientPaint(barRectX+1,barRectY,
							ColorHelper.colorAddingBrightness(c.getBackground(), -0.05f),
							barRectX+barRectWidth-1,barRectY,
							ColorHelper.colorAddingBrightness(c.getBackground(), 0.05f));			
		}
		 ((Graphics2D)g).setPaint(gbPaint);
	     g.fillRect(barRectX, barRectY, barRectWidth, barRectHeight);
	
		g.setColor(progressBar.getForeground());
		if (progressBar.getOrientation()==JProgressBar.HORIZONTAL) {
		    int arc = 3;
			// Paint the filled part of the bar
			g.setColor(c.getForeground().darker());
		    // The filled part starts at the left edge and grows to the right by w.
		    g.fillRoundRect(barRectX+1, barRectY+1, w, barRectHeight-2, arc, arc);
		    
		    GradientPaint gPaint = new GradientPaint(barRectX+1,barRectY+2,
		    					ColorHelper.colorAddingBrightness(c.getForeground(), -0.2f),
		    					barRectX+1,barRectY+barRectHeight-4,
		    					ColorHelper.colorAddingBrightness(c.getForeground(), 0.2f));

			((Graphics2D)g).setPaint(gPaint);		    
		    g.fillRoundRect(barRectX+3, barRectY+2, w-4, barRectHeight-4, 1,1);

			g.setColor(ColorHelper.colorAddingBrightness(c.getForeground(), 0.5f));
			if (w>6) {
		    	g.drawLine(barRectX+4, barRectY+2, barRectX+w-3, barRectY+2);
			}
		}
		else {
		    int arc = 3;
 			g.setColor(c.getForeground().darker());
		    // Vertical bars fill from the bottom up: the top edge sits h + 1 pixels above the
		    // bottom, so it rises as h grows.
		    g.fillRoundRect(barRectX+1, barRectY+barRectHeight-h-1, barRectWidth-2, h, arc, arc);
		    
		    GradientPaint gPaint = new GradientPaint(barRectX+2,barRectY+1,
		    					ColorHelper.colorAddingBrightness(c.getForeground(), -0.2f),
		    					barRectX+barRectWidth-4,barRectY+1,
		    					ColorHelper.colorAddingBrightness(c.getForeground(), 0.2f));
		    					
		    ((Graphics2D)g).setPaint(gPaint);		    
		    // The inner gradient starts 2 pixels below the outline's top and is 4 pixels shorter.
		    g.fillRoundRect(barRectX+2, barRectY+barRectHeight-h+1, barRectWidth-4, h-4,1,1);
			
			g.setColor(ColorHelper.colorAddingBrightness(c.getForeground(), 0.5f));
			// The vertical highlight runs along the left side from 5 pixels above the bottom up
			// towards the top of the fill, drawn only when h exceeds 6.
			if (h>6) {
		    	g.drawLine(barRectX+2, barRectY+ barRectHeight-5, barRectX+2, barRectY + barRectHeight-h+2);
			}
		}      
           	     
	    // The fill amount is needed only to position the progress string.
	    int amountFull = getAmountFull(insets, barRectWidth, barRectHeight);
	    if (progressBar.isStringPainted()) {
	        paintString(g, barRectX, barRectY, barRectWidth, barRectHeight, amountFull, insets);
        }
    }

}

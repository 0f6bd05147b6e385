package ch.dunes.gui.plaf;

import ch.dunes.gui.graphics.VCOColors;
import ch.dunes.gui.graphics.VCOGradient;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;

import javax.swing.JComponent;
import javax.swing.SwingConstants;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicProgressBarUI;

public class VCOProgressBarUI extends BasicProgressBarUI {
	
	/**
	 * Swing calls this factory when the class is registered as the progress bar UI; each call
	 * returns a new delegate.
	 */
	public static ComponentUI createUI(final JComponent c) {
		return new VCOProgressBarUI();
	}
	
	/**
	 * The foreground color for text over the bar portion.
	 * Initially null, meaning the UI delegate should choose a color appropriate for 
	 * the situation. Configured color is present, meaning this value
	 * overrides the default selection. This property may not necessarily effect all 
	 * Java Look and Feels. Consult the documentation for the
	 * ProgressBar UI delegate for a specific Java Look and Feel for more details. 
	 * This property is JavaBeans compliant.
	 */
	private Color localSelectionForeground = null;
	/**
	 * The background color for text over the non-selected portion of the bar. Initially 
	 * null, meaning the UI delegate should choose a color appropriate for the 
	 * situation. Configured color is present, meaning this value overrides the default 
	 * selection. This property may not necessarily effect all Java Look and Feels. Consult
	 * the documentation for the ProgressBar UI delegate for a specific Java Look and Feel for 
	 * more details. This property is JavaBeans compliant.
	 */
	private Color localSelectionBackground = null;
	
	/**
	 * The foreground color for text over the bar portion.  Initially null,
	 * meaning the UI delegate should choose a color appropriate for the
	 * situation.  Configured color is present, meaning this value
	 * overrides the default selection.  This property may not necessarily
	 * effect all Java Look and Feels.  Consult the documentation for the
	 * JProgressBar UI delegate for a specific Java Look and Feel for more
	 * details.
	 * This property is JavaBeans compliant.
	 *
	 * @param color the new foreground color
	 */
	public void setSelectionForeground(final Color color) {
		localSelectionForeground = color;
	}
	
	/**
	 * Get the selectionForeground for the progress bar.  The terminology used
	 * is not entirely proper.  It is the color of the progress bar's
	 * text that is being overwritten with the progress bar.  But it is
	 * hard to think of a better name so we use selection for now.
	 *
	 * @return the the selectionForeground color for the progress bar
	 */
	@Override
	protected Color getSelectionForeground() {
		// A null local colour falls back to the look and feel default.
		if(localSelectionForeground == null)
			return super.getSelectionForeground();
		else
			return localSelectionForeground;
	}
	
	/**
	 * The background color for text over the non-selected portion of the bar.
	 * Initially null, meaning the UI delegate should choose a color appropriate for the
	 * situation.  Configured color is present, meaning this value overrides the default
	 * selection.  This property may not necessarily effect all Java Look and Feels.  Consult
	 * the documentation for the JProgressBar UI delegate for a specific Java Look and Feel for
	 * more details.
	 * This property is JavaBeans compliant.
	 *
	 * @param color the new background color
	 */
	public void setSelectionBackground(final Color color) {
		localSelectionBackground = color;
	}
	
	/**
	 * Get the selectionBackground for the progress bar.  The terminology used
	 * is not entirely proper.  It is the color of the progress bar's
	 * text that is not being overwritten by the progress bar.  But it is
	 * hard to think of a better name so we use selection for now.
	 *
	 * @return the the selectionBackground color for the progress bar
	 */
	@Override
	protected Color getSelectionBackground() {
		if(localSelectionBackground == null)
			return super.getSelectionBackground();
		else
			return localSelectionBackground;
	}
	
	@Override
	public void paint(final Graphics g, final JComponent c) {
		Graphics2D g2 = (Graphics2D) g;
		final Color[] colors = {VCOColors.POPUP.PROGRESSBAR_BACKCOLOR1,
				VCOColors.POPUP.PROGRESSBAR_BACKCOLOR2,
				VCOColors.POPUP.PROGRESSBAR_BACKCOLOR3};
		// The stops are spaced at 0, 50 and 100, with both centres at 50, for the three background
		// colours.
		final double[] limits = {0d, 50d, 100d};
		final double[] centers = {50d, 50d};
		
		final boolean vertical = progressBar.getOrientation() == SwingConstants.VERTICAL;
		
		// A horizontal bar gets a gradient that runs top to bottom, and a vertical bar one that
		// runs side to side.
		if(!vertical)
			g2 = VCOGradient.VerticalGradient(g2,c,colors,limits,centers);
		else
			g2 = VCOGradient.HorizontalGradient(g2,c,colors,limits,centers);
		
		// the rest is just like in the basic UI
		if (progressBar.isIndeterminate())
			paintIndeterminate(g, c);
		else
			paintDeterminate(g, c);
	}
	
	@Override
	public void paintIndeterminate(final Graphics g, final JComponent c) {
		final Graphics2D g2 = (Graphics2D) g;
		final Color color1 = VCOColors.POPUP.PROGRESSBAR_FORECOLOR1;
		final Color color2 = VCOColors.POPUP.PROGRESSBAR_FORECOLOR2;
		final Color color3 = VCOColors.POPUP.PROGRESSBAR_FORECOLOR3;
		final boolean vertical = progressBar.getOrientation() == SwingConstants.VERTICAL;
		
		final int barRectWidth = progressBar.getWidth();
		// One pixel is taken off the height for the string area.
		final int barRectHeight = progressBar.getHeight() - 1;
		
		// getBox may return null, and then nothing is painted, not even the string.
		boxRect = getBox(boxRect);
		
		if (boxRect != null) {
			if(!vertical) {
				// The box is filled in two halves, color1 to color2 over the top half and color2
				// to color3 over the bottom, both measured against the component height.
				final Paint p1 = new GradientPaint(c.getX(),c.getY(),
						color1,
						c.getX(),c.getHeight()/2,
						color2);
				g2.setPaint(p1);     
				g.fillRect(boxRect.x, boxRect.y, boxRect.width, (boxRect.height/2));
				final Paint p2 = new GradientPaint(c.getX(),c.getHeight()/2,
						color2,
						c.getX(),c.getHeight(),
						color3);
				g2.setPaint(p2);    
				// The lower half starts at boxRect.height/2 rather than boxRect.y, and its full
				// height lets it run past the bottom.
				g.fillRect(boxRect.x, (boxRect.height/2), boxRect.width, boxRect.height);
			}
			else {
				// In a vertical bar the box is inset 2 px on the left and narrowed by 3 px.
				final Paint p1 = new GradientPaint(boxRect.x + 2,boxRect.y,
						color1,
						boxRect.width - 3,boxRect.height,
						color2);
				g2.setPaint(p1);   
				g.fillRect(boxRect.x + 2, boxRect.y, boxRect.width - 3, boxRect.height);
			}
			
			if (progressBar.isStringPainted()) {
				// The string offsets differ by orientation: -1,-1 for horizontal and 1,1 for
				// vertical.
				if(!vertical)
					paintString(g,-1,-1,barRectWidth,barRectHeight,0,null);
				else {
					paintString(g,1,1,barRectWidth,barRectHeight,0,null);
				}
			}
		}
	}
	
	@Override
	public void paintDeterminate(final Graphics g, final JComponent c) {
		super.paintDeterminate(g, c);
    }
	
}

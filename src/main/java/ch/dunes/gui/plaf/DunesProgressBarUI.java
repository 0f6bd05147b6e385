/*
 * Swing look-and-feel delegate that paints a progress bar as a row or column of small outlined
 * ticks rather than one solid bar. paintDeterminate turns the model value into a filled length,
 * paints ticks before it in the foreground colour and ticks after it in a background/foreground
 * blend, and blends the single tick at the boundary between the two. The two indeterminate
 * variants share the same inset and clip setup but take their pattern from the system clock, so
 * each repaint shows the phase for the current time. Each painter saves the colour and clip of the
 * Graphics and restores them before the base class draws any percentage string, which uses the
 * selection colours overridden at the end.
 */
package ch.dunes.gui.plaf;

import ch.dunes.gui.ColorHelper;
import ch.dunes.gui.UIUtils;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Paint;
import java.awt.Rectangle;

import javax.swing.BoundedRangeModel;
import javax.swing.JComponent;
import javax.swing.SwingConstants;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicProgressBarUI;

public class DunesProgressBarUI extends BasicProgressBarUI {

	/**
	 * Width in pixels of one tick; ticks are laid out on a stride of TICK_SIZE + 2, so 4 px with
	 * the value 2.
	 */
	private static int TICK_SIZE = 2;
	
	/**
	 * Length of the repeating stripe cycle in paintIndeterminate2, and the modulus for its
	 * once-per-second phase.
	 */
	private static int INDETERMINATE_COUNT = 3;
	
	/**
	 * Factory method called by the UIManager; each progress bar gets its own delegate.
	 */
	public static ComponentUI createUI(JComponent c){
		return new DunesProgressBarUI();
	}
	/**
	 * Paints given details onto given canvas.
	 * 
	 * @param g Graphic where the details go
	 * @param c the progress bar component
	 * 
	 **/
	public void paintDeterminate(Graphics g, JComponent c) {
		// Insets shrink the interior: with a width of 100 and insets of 2 on each side, x starts
		// at 2 and the width becomes 100 - (2 + 2) = 96.
		BoundedRangeModel model = progressBar.getModel();
		
		int barRectX=0;
		int barRectY=0;
		int barRectWidth=progressBar.getWidth();
		int barRectHeight=progressBar.getHeight();
		int tick=TICK_SIZE;

		Insets b = progressBar.getInsets(); // area for border
		barRectX += b.left;
		barRectY += b.top;
		barRectWidth -= b.right + barRectX;
		barRectHeight -= b.bottom + barRectY;

		// The clip is narrowed to the interior because the tick loops run one stride past the end;
		// the original clip is put back before paintString so the text is not cut by the interior.
		Rectangle clip = g.getClipBounds();
		Rectangle progressClip = new Rectangle(barRectX, barRectY, barRectWidth, barRectHeight);
		Rectangle newClip = clip.intersection(progressClip);
		g.setClip(newClip);

		Color oldColor = g.getColor();

		// Value is measured from the minimum and scaled against the range from minimum to
		// maximum.
		int val = progressBar.getValue() - progressBar.getMinimum();
		int w = barRectWidth;
		if (progressBar.getOrientation() == SwingConstants.HORIZONTAL)
			{
				try
				{
					// Integer maths: width 96, value 50, range 100 gives 48 px; a range of 0
					// throws ArithmeticException and the catch paints no fill.
					w = (int) ((long) barRectWidth * val / (progressBar.getMaximum() - progressBar.getMinimum()));
				}
				catch (Exception e)
				{
					w=0;
				}
			}
		int h = barRectHeight;
		if (progressBar.getOrientation() == SwingConstants.VERTICAL)
			{
				try
				{
					// Same scaling as the horizontal case, applied to the height; a zero range
					// again gives no fill.
					h = (int) ((long) barRectHeight * val / (progressBar.getMaximum() - progressBar.getMinimum()));
				}
				catch (Exception e)
				{
					h=0;
				}
			}

		Paint p = null;
		Color backgroundColor = null;
		Color outlineColor = null;
		backgroundColor = progressBar.getBackground().darker();
		outlineColor = progressBar.getBackground();

		// With the border painted, the interior is first filled with the background colour before
		// the ticks go on top.
		if (progressBar.isBorderPainted()) {
			g.setColor(progressBar.getBackground());
			g.fillRect(barRectX, barRectY, barRectWidth, barRectHeight);
		}
		g.setColor(progressBar.getForeground());
		Color insideColor;
		// insideColorF is the colour of unfilled ticks, a blend of background and foreground with
		// weight 0.8; insideColorH is the plain foreground used for filled ticks.
		Color insideColorF=ColorHelper.blendColor(progressBar.getBackground(),progressBar.getForeground(),0.8);	
		Color localC=ColorHelper.colorAddingBrightness(insideColorF,-0.1f);
		Color insideColorH = progressBar.getForeground();
		ColorHelper.colorAddingBrightness(insideColorH,-0.1f);
		if (progressBar.getOrientation()==SwingConstants.HORIZONTAL){
			// Horizontal: ticks start at the left inset and step by tick + 2. A tick more than one
			// stride before the fill edge is fully filled, the tick in the last stride gets a
			// blend weighted by how far the edge reaches into it, and later ticks are unfilled.
			// Example: x start 2, w 10 gives full ticks at 2 and 6, a 0.5 blend at 10 since (12 -
			// 10) / 4 = 0.5, and unfilled from 14.
			for (int x=barRectX; x<barRectX+barRectWidth+tick+2;x+=tick+2){
				double f;
				if (x<barRectX+w){
					if (x<barRectX+w-(tick+2)){
						insideColor=insideColorH;
						g.setColor(insideColor);
					}else{
						f=(((double)(barRectX+w))-x)/(tick+2);
						localC=ColorHelper.blendColor(insideColorH,insideColorF,f);
						g.setColor(localC);

					}

				}else{
					insideColor=insideColorF;
					g.setColor(insideColor);
				}

				// Each tick is filled tick px wide, then outlined in its fill colour passed
				// through colorAddingBrightness(-0.1f); drawRect covers one more pixel than
				// fillRect, so the outline reaches into the 2 px gap.
				g.fillRect(x,barRectY,tick,barRectHeight-1);
				localC=g.getColor();
				localC=ColorHelper.colorAddingBrightness(localC,-0.1f);
				g.setColor(localC);

				g.drawRect(x,barRectY,tick,barRectHeight-1);
			}}else{
				// Vertical: ticks fill from the bottom up, so the loop starts one tick above the
				// bottom inset and walks upward. The fill top is barRectY + barRectHeight - h - 2.
				// Example: y 0, height 20, h 10 gives a threshold of 8, so ticks at 17 and 13 are
				// full, 9 is blended with f = 1 / 4 = 0.25, and 5 is unfilled.
				for (int y=barRectY+barRectHeight-tick-1; y>=barRectY-tick-2;y-=tick+2){
				
					double f;
					if (y>barRectY+barRectHeight-h-2){
						g.setColor(insideColorH);
						if (y>(barRectY+barRectHeight-h-2)+(tick+2)){
							g.setColor(insideColorH);
						}else{
							double size =(y-(barRectY+barRectHeight-h-2));// if y is beyond the corner of the inside box
							f=size/(tick+2);
							localC=ColorHelper.blendColor(insideColorH,insideColorF,f);
							g.setColor(localC);

						}

					}else{
						insideColor=insideColorF;
						g.setColor(insideColor);
					}
					g.fillRect(barRectX,y,barRectWidth-1,tick);
					localC=g.getColor();
					localC=ColorHelper.colorAddingBrightness(localC,-0.1f);
					g.setColor(localC);
					g.drawRect(barRectX,y,barRectWidth-1,tick);
				}
			}
		g.setClip(clip);
		g.setColor(oldColor);

		// getAmountFull comes from the base class and tells paintString where the filled part of
		// the bar ends.
		int amountFull = getAmountFull(b, barRectWidth, barRectHeight);
		if (progressBar.isStringPainted()) {
			paintString(g, barRectX, barRectY, barRectWidth, barRectHeight, amountFull, b);
		}
	}

	/**
	 * Paints given details onto given canvas.
	 * 
	 * @param g Graphic where the details go
	 * @param c the progress bar component
	 * 
	 **/
	public void paintIndeterminate3(Graphics g, JComponent c) {
		// Same inset and clip setup as paintDeterminate.
		BoundedRangeModel model = progressBar.getModel();
		
		int barRectX=0;
		int barRectY=0;
		int barRectWidth=progressBar.getWidth();
		int barRectHeight=progressBar.getHeight();
		int tick=TICK_SIZE;

		Insets b = progressBar.getInsets(); // area for border
		barRectX += b.left;
		barRectY += b.top;
		barRectWidth -= b.right + barRectX;
		barRectHeight -= b.bottom + barRectY;

		Color oldColor = g.getColor();
		Rectangle clip = g.getClipBounds();
		Rectangle progressClip = new Rectangle(barRectX, barRectY, barRectWidth, barRectHeight);
		Rectangle newClip = clip.intersection(progressClip);
		g.setClip(newClip);

		int val = progressBar.getValue() - progressBar.getMinimum();
		int w = barRectWidth;
		if (progressBar.getOrientation() == SwingConstants.HORIZONTAL)
			{
				w = barRectWidth * val / (progressBar.getMaximum());
			}
		int h = barRectHeight;
		if (progressBar.getOrientation() == SwingConstants.VERTICAL)
			{
				h = barRectHeight * val / (progressBar.getMaximum());
			}

		Paint p = null;
		Color backgroundColor = null;
		Color outlineColor = null;
		backgroundColor = progressBar.getBackground().darker();
		outlineColor = progressBar.getBackground();

		if (progressBar.isBorderPainted()) {
			g.setColor(progressBar.getBackground());
			g.fillRect(barRectX, barRectY, barRectWidth, barRectHeight);
		}
		g.setColor(progressBar.getForeground());
		Color insideColorF=ColorHelper.blendColor(progressBar.getBackground(),progressBar.getForeground(),0.8);	
		Color localC=ColorHelper.colorAddingBrightness(insideColorF,-0.1f);
		Color insideColorH = progressBar.getForeground();
		ColorHelper.colorAddingBrightness(insideColorH,-0.1f);
		// Phase from the clock: (millis / 500) % 5 - 2 gives an offset from -2 to 2 px that
		// changes every half second and shifts every stripe by that amount.
		int mover = (int) (System.currentTimeMillis()/500 % ((TICK_SIZE*2) + 1));
		mover-=TICK_SIZE;
		if (progressBar.getOrientation()==SwingConstants.HORIZONTAL){
			// The loop starts one stride before the left inset so a stripe shifted right still
			// covers the start. Stripes are tick + 2 wide on a stride of tick + 2, so they touch
			// and only their outlines separate them.
			for (int x=barRectX-(tick+2); x<barRectX+barRectWidth+tick+2;x+=tick+2){
				int px = x + mover;
				g.setColor(insideColorH);
				g.fillRect(px,barRectY,tick+2,barRectHeight-1);
				localC=g.getColor();
				localC=ColorHelper.colorAddingBrightness(localC,-0.1f);
				g.setColor(localC);
				g.drawRect(px,barRectY,tick+2,barRectHeight-1);
			}}else{
				// Vertical form of the same shifting pattern, walking upward from the bottom edge.
				for (int y=barRectY+barRectHeight; y>=barRectY-tick-2;y-=tick+2){
				
					int py=y+mover;
					g.setColor(insideColorH);
				
					g.fillRect(barRectX,py,barRectWidth-1,tick+2);
					localC=g.getColor();
					localC=ColorHelper.colorAddingBrightness(localC,-0.1f);
					g.setColor(localC);
					g.drawRect(barRectX,py,barRectWidth-1,tick+2);
				}
			}
		g.setClip(clip);
		g.setColor(oldColor);
		int amountFull = getAmountFull(b, barRectWidth, barRectHeight);
		if (progressBar.isStringPainted()) {
			paintString(g, barRectX, barRectY, barRectWidth, barRectHeight, amountFull, b);
		}
	}

	/**
	 * Paints given details onto given canvas.
	 * 
	 * @param g Graphic where the details go
	 * @param c the progress bar component
	 * 
	 **/
	public void paintIndeterminate2(Graphics g, JComponent c) {
		BoundedRangeModel model = progressBar.getModel();
			
		int barRectX=0;
		int barRectY=0;
		int barRectWidth=progressBar.getWidth();
		int barRectHeight=progressBar.getHeight();
		// This variant uses a fixed 4 px tick, giving a 6 px stride.
		int tick=4;

		Insets b = progressBar.getInsets(); // area for border
		barRectX += b.left;
		barRectY += b.top;
		barRectWidth -= b.right + barRectX;
		barRectHeight -= b.bottom + barRectY;

		Color oldColor = g.getColor();
		Rectangle clip = g.getClipBounds();
		Rectangle progressClip = new Rectangle(barRectX, barRectY, barRectWidth, barRectHeight);
		Rectangle newClip = clip.intersection(progressClip);
		g.setClip(newClip);

		int val = progressBar.getValue() - progressBar.getMinimum();
		int w = barRectWidth;
		if (progressBar.getOrientation() == SwingConstants.HORIZONTAL)
			{
				w = barRectWidth * val / (progressBar.getMaximum());
			}
		int h = barRectHeight;
		if (progressBar.getOrientation() == SwingConstants.VERTICAL)
			{
				h = barRectHeight * val / (progressBar.getMaximum());
			}

		Paint p = null;
		Color backgroundColor = null;
		Color outlineColor = null;
		backgroundColor = progressBar.getBackground().darker();
		outlineColor = progressBar.getBackground();

		if (progressBar.isBorderPainted()) {
			g.setColor(progressBar.getBackground());
			g.fillRect(barRectX, barRectY, barRectWidth, barRectHeight);
		}
		g.setColor(progressBar.getForeground());
		Color insideColorH = progressBar.getForeground();
		Color insideColorX = ColorHelper.blendColor(progressBar.getBackground(),progressBar.getForeground(),0.8);
		// seed numbers the stripes cyclically: it is incremented before use, so the first stripe
		// gets 1, then 2, 0, 1, 2, 0 and so on.
		int seed=0;
		// mover picks which seed is highlighted and advances once per second. Example: mover 0
		// highlights the 3rd, 6th, 9th stripes; one second later mover 1 highlights the 1st, 4th,
		// 7th.
		int mover = (int) (System.currentTimeMillis()/1000 % INDETERMINATE_COUNT);
		
		if (progressBar.getOrientation()==SwingConstants.HORIZONTAL){
			for (int x=barRectX; x<barRectX+barRectWidth+tick+2;x+=tick+2){
				seed++;
				if (seed>=INDETERMINATE_COUNT){
					seed=0;
				}
				
				// Only the stripe whose seed equals mover gets the foreground colour; every other
				// branch sets insideColorX.
				if (seed==mover){
					g.setColor(insideColorH);
				}
				else if ((Math.abs(seed-mover)==1))
					{
						g.setColor(insideColorX);
				}
				else if ((Math.abs(seed-mover)<=2)) // aka Mover within 2
					{ g.setColor(insideColorX); }				
				else
					{
						g.setColor(insideColorX);							
					}
				
				g.fillRect(x,barRectY,tick,barRectHeight-1);
				Color localC=g.getColor();
				localC=ColorHelper.colorAddingBrightness(localC,-0.1f);
				g.setColor(localC);
				g.drawRect(x,barRectY,tick,barRectHeight-1);
			}}else{
				for (int y=barRectY+barRectHeight-tick-1; y>=barRectY-tick-2;y-=tick+2){
					seed++;
					if (seed>=INDETERMINATE_COUNT){
						seed=0;
					}
					// Same highlighting rule for the vertical layout, counted from the bottom.
					if (seed==mover){
						g.setColor(insideColorH);
					}
					else if ((Math.abs(seed-mover)==1)){
						g.setColor(insideColorX);
					}
					else if ((Math.abs(seed-mover)<=2)){
						g.setColor(insideColorX);
					}				
					else{
						g.setColor(insideColorX);							
					}
				
					g.fillRect(barRectX,y,barRectWidth-1,tick);
					Color localC=g.getColor();
					localC=ColorHelper.colorAddingBrightness(localC,-0.1f);
					g.setColor(localC);
					g.drawRect(barRectX,y,barRectWidth-1,tick);
				}
			}
		// Unlike the other painters, this one ends without drawing the progress string.
		g.setClip(clip);
		g.setColor(oldColor);
	
	}
	/**
	 * The base class uses this colour for string text over the filled part of the bar.
	 */
	protected Color getSelectionForeground() {
		return Color.white;
	}
	
	/**
	 * The base class uses this colour for string text over the unfilled part of the bar.
	 */
	protected Color getSelectionBackground() {
		return UIUtils.dunesControlBackground;
	}
}

/*
 * Scroll bar delegate for KnobsScollBar that draws coloured knob markers along the track and then
 * paints a translucent thumb with a centred grabber over them. drawKnob maps each knob's position
 * between the two arrow buttons, and paintThumb draws every knob before the thumb, so the thumb
 * partly shows the knobs through its alpha of 170.
 */
package ch.dunes.gui.plaf;

import ch.dunes.gui.KnobsScollBar;
import ch.dunes.gui.UIUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.JScrollBar;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;

public class KnobsScrollBarUI extends VMOScrollBarUI {

	private static final int KNOB_HEIGHT = 3;
	private static final double KNOB_WIDTH_RATIO = 0.6;
	private static final int KNOB_OFFSET_Y = 3;
	private static final int ALPHA_CHANNEL = 170;

	private static final Color BLUE_KNOB_FILL = new Color(0xbe, 0xc8, 0xcd);
	private static final Color BLUE_KNOB_LINE = new Color( 0x6a, 0xa8, 0xe3);
	private static final Color GREEN_KNOB_FILL = new Color( 0xbe, 0xc8, 0xcd);
	private static final Color GREEN_KNOB_LINE = new Color( 0x3b, 0xaa, 0x73);

	/**
	 * The knob's y is interpolated between a top limit 3 px below the decrement button and a
	 * bottom limit 3 px plus the knob height above the increment button. Example: limits 20 and
	 * 180 with position 0.5 give y 100. The knob spans 60 % of the component width, centred: a
	 * width of 15 gives 9 px at offset 3.
	 */
	protected void drawKnob(Graphics g, Component c, KnobsScollBar.Knob knob){
		Rectangle trackRect = getThumbBounds();
		int thumbMin = decrButton.getY() + decrButton.getHeight() + KNOB_OFFSET_Y;
		int thumbMax = incrButton.getY() - KNOB_OFFSET_Y - KNOB_HEIGHT;
		int width = (int)(c.getWidth() * KNOB_WIDTH_RATIO);
		int offsetX = (c.getWidth() - width)/2;
		int position = (int)(thumbMin + (thumbMax-thumbMin)*knob.position);
		
		Color fillColor;
		Color lineColor;
		// Unknown colour values fall back to the blue scheme.
		switch(knob.color){
			case KnobsScollBar.Knob.BLUE:
				fillColor = BLUE_KNOB_FILL;
				lineColor = BLUE_KNOB_LINE;
				break;
			case KnobsScollBar.Knob.GREEN:
				fillColor = GREEN_KNOB_FILL;
				lineColor = GREEN_KNOB_LINE;
				break;
			default:
				//defaults to BLUE
				fillColor = BLUE_KNOB_FILL;
				lineColor = BLUE_KNOB_LINE;
		}

		g.setColor(fillColor);
		g.fillRect(offsetX,position,width,KNOB_HEIGHT);
		g.setColor(lineColor);
		g.drawRect(offsetX,position,width,KNOB_HEIGHT);
	}

	/**
	 * c must be a KnobsScollBar. A disabled scroll bar paints neither knobs nor thumb.
	 */
	protected void paintThumb( Graphics g, JComponent c, Rectangle thumbBounds )
	{
		//scroll bar disabled then do not draw knobs
		if( !scrollbar.isEnabled() ) return;
		//draw one knob for every entry in"c" to knobs
		for(int i=0; i< ((KnobsScollBar)c).getKnobs().length; i++)
			drawKnob(g, c, ((KnobsScollBar)c).getKnobs()[i]);
			
		if( !thumbBounds.isEmpty() ) {
			int w = thumbBounds.width;
			int h = thumbBounds.height;

			// Drawing happens in thumb-local coordinates; the translation is undone at the end of
			// the block.
			g.translate(thumbBounds.x, thumbBounds.y);

			// draw background
			g.setColor(UIUtils.createTransparencyColor(UIUtils.dunesGray50, ALPHA_CHANNEL));
			g.fillRect(0, 0, w-1, h-1);
			// draw bevel
			Border b = UIUtils.getSoftBevelBorder(BevelBorder.RAISED, UIUtils.createTransparencyColor(UIUtils.dunesGray50, ALPHA_CHANNEL));
			b.paintBorder(c, g, 0, 0, w-1, h-1);
			g.setColor(UIUtils.createTransparencyColor(UIUtils.dunesGrayBorder, ALPHA_CHANNEL));
			g.drawRect(0, 0, w-1, h-1);
			g.setColor(UIUtils.createTransparencyColor(UIUtils.dunesGray50, 255));
			Point center = new Point((int)(thumbBounds.getWidth() / 2), (int)(thumbBounds.getHeight() / 2));


			// Horizontal thumbs get a square grabber of height - 8 centred on the thumb; when the
			// thumb is narrower than that plus 2, the width becomes height - 2. Example: a height
			// of 16 gives an 8 x 8 grabber starting 4 px left of and above the centre.
			if (((JScrollBar) c).getOrientation() == JScrollBar.HORIZONTAL) {
				int sw = thumbBounds.height - 8;
				int sh = thumbBounds.height - 8;
				if (thumbBounds.width-2 < sw) {
					sw = thumbBounds.height - 2;
				}
				int s2 = (thumbBounds.height - 8) / 2;
				Rectangle grab = new Rectangle(center.x - s2, center.y - s2, sw, sh);
				UIUtils.drawGraber(g, grab, SwingConstants.VERTICAL);
			} else {
				// Vertical thumbs mirror this using the width, with the grabber shifted one pixel
				// left, and its height becomes height - 2 when the thumb is too short.
				int sw = thumbBounds.width - 8;
				int sh = thumbBounds.width - 8;
				if (thumbBounds.height-2 < sh) {
					sh = thumbBounds.height - 2;
				}
				int s2 = (thumbBounds.width - 8) / 2;
				Rectangle grab = new Rectangle(center.x - s2 - 1, center.y - s2, sw, sh);
				UIUtils.drawGraber(g, grab, SwingConstants.HORIZONTAL);
			}
			g.translate(-thumbBounds.x, -thumbBounds.y);
		}

	}
}

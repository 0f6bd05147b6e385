/*
 * Swing look-and-feel delegate for scroll bars that paints a flat track and a flat thumb with
 * three etched grip lines and a bevelled edge. Swing calls createUI to get one delegate per scroll
 * bar. During install, BasicScrollBarUI calls the two button factories and
 * configureScrollBarColors. When painting, it calls paintTrack and then paintThumb. The thumb and
 * track fills come from VCOColors constants, not from the colour fields set here.
 */
package ch.dunes.gui.plaf;

import ch.dunes.gui.ColorHelper;
import ch.dunes.gui.UIUtils;
import ch.dunes.gui.graphics.VCOColors;

import java.awt.Adjustable;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JScrollBar;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicScrollBarUI;

public class VMOScrollBarUI extends BasicScrollBarUI {
	
	/**
	 * Returns a fresh instance on each call, so no painting state is shared between scroll bars.
	 */
	public static ComponentUI createUI(JComponent c){
		return (new VMOScrollBarUI());
	}
	
	/**
	 * Both arrow buttons are VMOBasicArrowButton instances with their border painted.
	 */
	protected JButton createDecreaseButton(int orientation) {
        JButton ret = new VMOBasicArrowButton(orientation);
        ret.setBorderPainted(true);
        return ret;
    }

    protected JButton createIncreaseButton(int orientation) {
        JButton ret = new VMOBasicArrowButton(orientation);
        ret.setBorderPainted(true);
        return ret;
    }
	
	protected void configureScrollBarColors() {
        thumbHighlightColor = Color.blue;
        thumbLightShadowColor = Color.red;
        thumbDarkShadowColor = Color.yellow;
        thumbColor = Color.orange;
        trackColor = ColorHelper.colorAddingBrightness(UIUtils.dunesGray50,-0.1f);
        // BasicScrollBarUI's paintDecreaseHighlight and paintIncreaseHighlight fill with this
        // colour while the track is pressed.
        trackHighlightColor = UIUtils.dunesBlueSelection;
    }
	
	protected void paintThumb(Graphics g, JComponent c,
            Rectangle thumbBounds){
	  Graphics2D g2 = (Graphics2D) g;
	// A zero-size thumb or a disabled bar draws nothing; returning here, before the translate,
	// leaves the graphics origin untouched.
	if (thumbBounds.isEmpty() || !scrollbar.isEnabled()) {
	return;
}

int w = thumbBounds.width;
int h = thumbBounds.height;

g.translate(thumbBounds.x,thumbBounds.y);

g2.setColor(VCOColors.SCROLLBARTHUMB);
// The fill stops one pixel short so the last row and column are left for the shadow lines.
g2.fillRect(0,0,w-1,h-1);
JScrollBar sc = (JScrollBar) c;
int spacing=4;
int padding=4;

// three grip lines centred on the thumb
if (sc.getOrientation() == Adjustable.VERTICAL) {
    // Example: a thumb 40 high gives pos2 20, pos1 16, pos3 24; grips are drawn only when the
    // length exceeds 12. Each shadow line gets a highlight line one pixel below it, giving an
    // etched look.
    int pos2 = h/2;
    int pos1 = pos2-spacing;
    int pos3 = pos2+spacing;
	
    g.setColor(VCOColors.SCROLLBARBORDER_SHADOW);
    if (h > spacing*3) {
	g.drawLine(padding,pos1,w-padding,pos1);
	g.drawLine(padding,pos3,w-padding,pos3);
	g.drawLine(padding,pos2,w-padding,pos2);
	}
    g.setColor(VCOColors.SCROLLBARBORDER_HIGHLIGHT);
    if (h > spacing*3) {
	g.drawLine(padding,pos1+1,w-padding,pos1+1);
	g.drawLine(padding,pos3+1,w-padding,pos3+1);
	g.drawLine(padding,pos2+1,w-padding,pos2+1);
	}
    }  else {
    // Horizontal case: the same three positions along the width, drawn as vertical lines.
    int pos2 = w/2;
    int pos1 = pos2-spacing;
    int pos3 = pos2+spacing;
    g.setColor(VCOColors.SCROLLBARBORDER_SHADOW);
    if (w > spacing*3) {
	g.drawLine(pos1,padding,pos1,h-padding);
	g.drawLine(pos3,padding,pos3,h-padding);
	g.drawLine(pos2,padding,pos2,h-padding);
	}
    g.setColor(VCOColors.SCROLLBARBORDER_HIGHLIGHT);
    if (w > spacing*3) {
	g.drawLine(pos1+1,padding,pos1+1,h-padding);
	g.drawLine(pos3+1,padding,pos3+1,h-padding);
	g.drawLine(pos2+1,padding,pos2+1,h-padding);
	}
}

// Bevel: external colour on top and left, highlight one pixel inside, shadow on bottom and right.
g.setColor(VCOColors.SCROLLBARBORDER_EXTERNAL);


g.drawLine(0,0,0,h-1);
g.drawLine(0,0,w-1,0);

g.setColor(VCOColors.SCROLLBARBORDER_HIGHLIGHT);
g.drawLine(1,1,1,h-2);
g.drawLine(1,1,w-2,1);

g.setColor(VCOColors.SCROLLBARBORDER_SHADOW);
g.drawLine(w-1,1,w-1,h-1);
g.drawLine(1,h-1,w-1,h-1);

g.translate(-thumbBounds.x, -thumbBounds.y);
}

protected void paintTrack(Graphics g, JComponent c,
                          Rectangle trackBounds){
    	
    	g.setColor(VCOColors.SCROLLBARBACKGROUND);
    	g.fillRect(trackBounds.x,trackBounds.y,trackBounds.width,trackBounds.height);
    	
        // trackHighlight is set by BasicScrollBarUI while the mouse is pressed on the track; it is
        // painted after the background so it stays visible.
        if (trackHighlight == DECREASE_HIGHLIGHT) {
            paintDecreaseHighlight(g);
        } else if (trackHighlight == INCREASE_HIGHLIGHT) {
            paintIncreaseHighlight(g);
        }
    }

	
	

}

/*
 * Radio button UI whose default icon is one shared 10-by-10 pixel circle. The icon fills the
 * circle white when the button is enabled and with the disabled background otherwise. It outlines
 * the circle in the control border color, using a thicker stroke while the button has focus, and
 * adds a smaller filled dot when the button is selected. All of this drawing goes to a copy of the
 * Graphics.
 */
package ch.dunes.gui.plaf;

import ch.dunes.gui.UIUtils;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.Arc2D;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicRadioButtonUI;

/**
 * Radio button UI delegate overwriting the one provided by the used
 * Java Look and Feel
 *
 */
public class VCORadioButtonUI extends BasicRadioButtonUI {
	
    /**
     * A single icon instance serves every button, since it keeps no per-button state and reads
     * everything from the component passed to paintIcon.
     */
    private static final VMOCheckIcon m_icon = new VMOCheckIcon();
    private static final Stroke normalStroke = new BasicStroke();
    /**
     * Outline stroke used while the button has focus: 1.3 px, against the 1 px default.
     */
    private static final Stroke focusedStroke = new BasicStroke(1.3f);
    
    public static ComponentUI createUI(final JComponent c) {
    	return new DunesRadioButtonUI();
    }
    
    public VCORadioButtonUI() {
    	super();
    }
    
    @Override
    public void installUI(final JComponent c) {
    	super.installUI(c);
    }

    // superclass overwrites
    
    @Override
    public Icon getDefaultIcon() {
        return m_icon;
    }

    public static class VMOCheckIcon implements Icon {

        @Override
		public int getIconHeight() { return 10; }
        @Override
		public int getIconWidth() { return 10; }
        
        @Override
		public void paintIcon(final Component c, final Graphics g, final int x, final int y) {
            
            Graphics2D g2 = (Graphics2D) g.create();
            
            Color backColor    = UIUtils.dunesDisabledBackground; 
	        Color forColor = UIUtils.dunesControlBorder;

	        // The border color is the same in both states, so only the fill depends on enabled.
	        if (c.isEnabled()) {
	            backColor = Color.white;
	            forColor = UIUtils.dunesControlBorder;
	        }
            
	        g2.setColor(backColor);
            Shape arc = new Arc2D.Double(x, y, getIconWidth(), getIconHeight(), 0, 360, Arc2D.OPEN);
            g2.fill(arc);


	        
	        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
	                RenderingHints.VALUE_ANTIALIAS_ON);
            
	        if (c.hasFocus()) {
                g2.setStroke(VCORadioButtonUI.focusedStroke);
            }
            

            g2.setColor(forColor);
            g2.draw(arc);
            
            g2.setStroke(VCORadioButtonUI.normalStroke);
            
            // The cast requires that this icon is only painted for an AbstractButton component.
            if (((AbstractButton) c).isSelected()) {
                // inner dot for the selected state
                
                int factor = 3;
                
                // With factor 3 the dot's box starts 3 px in and is 10 - (6 - 1) = 5 px wide and
                // high, covering x+3 to x+8 inside the 10 px circle.
                int x1 = x + factor;
                int y1 = y + factor;
                
                int w1 = getIconWidth() - (factor*2-1);
                int h1 = getIconHeight() - (factor*2-1);

                arc = new Arc2D.Double(x1, y1, w1, h1, 0, 360, Arc2D.OPEN);
                g2.fill(arc);
            }
            // The copy is released, so the Graphics passed in keeps its own state.
            g2.dispose();
        }
    }
}

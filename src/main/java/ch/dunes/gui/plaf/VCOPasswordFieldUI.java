/*
 * Password field UI delegate that restyles its field on every background paint. The colors follow
 * the field's current editable state, then the font, a fixed preferred height and text
 * anti-aliasing are set before VCOGradient.fieldGradient is called with the field and that state.
 */
package ch.dunes.gui.plaf;

import ch.dunes.gui.graphics.VCOColors;
import ch.dunes.gui.graphics.VCOFonts;
import ch.dunes.gui.graphics.VCOGradient;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.plaf.basic.BasicPasswordFieldUI;
import javax.swing.text.JTextComponent;

/**
 * Extends the plaf.basic.BasicPasswordFieldUI.
 */
public class VCOPasswordFieldUI extends BasicPasswordFieldUI {

	private static final long serialVersionUID = 1L;
	
	boolean isEditable = true;
	
    /**
     * Preferred height in pixels that paintBackground forces on the field; the width the field
     * already prefers is kept.
     */
    int height = 20;
	
	protected void paintBackground(Graphics g) {
        
        JTextComponent c = super.getComponent();
        Graphics2D g2 = (Graphics2D) g;
       
        // This is read on each paint, so a field switched to read-only gets the uneditable colors
        // on its next repaint.
        isEditable = c.isEditable();
                
		// set colors
        
        if (isEditable) {
            c.setForeground(VCOColors.FIELDTEXT_EDITABLE);
            c.setBackground(VCOColors.FIELDBACKGROUND_EDITABLE_COLOR2);
        }
        else {
            c.setForeground(VCOColors.FIELDTEXT_UNEDITABLE);
            c.setBackground(VCOColors.FIELDBACKGROUND_UNEDITABLE_COLOR2);
        }
        
        c.setFont(VCOFonts.FIELD);
        c.setPreferredSize(new Dimension(c.getPreferredSize().width, height));
        g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        
        g2 = VCOGradient.fieldGradient(g2,c, isEditable);
	}
	
}

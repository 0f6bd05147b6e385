/*
 * Draws an error marker over a component when an error text is given: a translucent red badge
 * holding the text at the top right inside the insets, plus a red outline around the whole
 * component; null text paints nothing.
 */
package ch.dunes.gui.editor;

import ch.dunes.gui.UIUtils;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.JComponent;

public class ErroneousPainter {
    public static void paint(Graphics g, JComponent c, String errorString ) {
        if ( errorString != null ) {
            int x = 0;
            int y = 0;
            Insets insets = c.getInsets();
            g.setFont(UIUtils.getMiniTextFont());
            Dimension dim = UIUtils.getTextSize(g, g.getFont(), errorString);
            dim.width += 8;
            dim.height+= 2;

            // Caps the badge at the component width, so a long message is clipped rather than
            // drawn wider.
            dim.width = Math.min( dim.width, c.getWidth() );

            // Right-aligned, e.g. width 200, right inset 2 and badge width 58 give x = 140.
            Rectangle rec = new Rectangle(x+(c.getWidth()-insets.right-dim.width), y+insets.top+1, dim.width, dim.height);
            Color red = new Color(255, 0, 0, 128);
            g.setColor(red);
            g.fillRect(rec.x, rec.y, rec.width, rec.height);
            Color white = new Color(255, 255, 255, 200);
            g.setColor(white);
            g.drawString(errorString, rec.x+4, rec.y+9);

            g.setColor(red);
            g.drawRect(x, y, c.getWidth()-1, c.getHeight()-1);
        }
    }
}

/*
 * Renders JTable header cells as one reused label whose value string may end in a sort marker, and
 * paints a vertical gradient, an optional sort arrow and then the text.
 * getTableCellRendererComponent strips the marker and stores the direction in sortOrder. The inner
 * LocalLabelUI reads that field when the label is painted right after, so the field holds the
 * state of the header cell prepared most recently. paintTriangle is a static helper that draws an
 * outlined arrow at a given origin.
 */
package ch.dunes.vso.gui;

import ch.dunes.gui.graphics.VCOColors;
import ch.dunes.gui.graphics.VCOFonts;
import ch.dunes.gui.graphics.VCONimbusBorders;
import ch.dunes.gui.graphics.VCONimbusStyle;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.io.Serializable;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.plaf.basic.BasicLabelUI;
import javax.swing.table.TableCellRenderer;

public class VMASortableTableHeader extends JLabel implements TableCellRenderer, Serializable
{
    private static final long serialVersionUID = 1L;
    /**
     * Holds -1 for a trailing "-", 1 for "+", and 0 for no marker or a non-String value;
     * LocalLabelUI.update reads it.
     */
    private int sortOrder;

    public 
    VMASortableTableHeader() 
    {
        super();
        
        // Installs the UI that replaces the plain opaque background fill with the gradient and the
        // sort arrow.
        setUI(new LocalLabelUI());
        setFont(VCOFonts.TABLEHEADER);
        
        setOpaque(true);
        setHorizontalAlignment(JLabel.LEFT);
        setBorder(VCONimbusBorders.TABLE_CELL_BORDER);
        setForeground(VCONimbusStyle.TABLE_HEADER_TEXT);
    }
    
    @Override
    public 
    Component getTableCellRendererComponent(JTable table, Object obj, boolean isSelected, boolean hasFocus, int row, int column) 
    {
        // The last column gets its own border; in a table with 4 columns, column 3 is the
        // rightmost.
        if (table.getColumnCount() == column + 1)
            setBorder(VCONimbusBorders.TABLE_CELL_BORDER_RIGHTMOST);
        else
            setBorder(VCONimbusBorders.TABLE_CELL_BORDER);
        
        // a trailing "-" or "+" marks the sort direction of the column
        if (obj instanceof String) {
            String s = (String)obj;
            if (s.endsWith("-")) {
                // Example: "Name-" shows as "Name" with sortOrder -1 and an upward arrow; "Name+"
                // shows "Name" with a downward arrow.
                s = s.substring(0, s.length() - 1);
                this.sortOrder = -1;
            } else if (s.endsWith("+")) {
                s = s.substring(0, s.length() - 1);
                this.sortOrder = 1;
            } else
                this.sortOrder = 0;
            setText(s);
        } else
            this.sortOrder = 0;
        
        return this;
    }
    
    private
    class LocalLabelUI extends BasicLabelUI
    {
        private Color startColor = VCONimbusStyle.TABLE_HEADER_START;
        private Color endColor = VCONimbusStyle.TABLE_HEADER_END;
    	
    	public
    		LocalLabelUI() {}
    	
        @Override
        public 
        void update(Graphics g, JComponent c)
        {
            Graphics2D g2 = (Graphics2D)g;
            // Set on the shared Graphics before paint(g, c) at the end, so the label text is drawn
            // anti-aliased too.
            g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            
            if (c.isOpaque()) {
                Graphics2D g2d = (Graphics2D)g;
                Dimension d = c.getSize();
                // Vertical gradient from startColor at the top edge to endColor at the bottom,
                // non-cyclic, filling the whole cell.
                g2d.setPaint(new GradientPaint(0, 0, this.startColor, 0, d.height, this.endColor, false));
                g2d.fillRect(0, 0, d.width, d.height);
            }
            
            if (VMASortableTableHeader.this.sortOrder != 0) {
                int s = 6; 
                
                // An arrow of size 6 is centred vertically: for a header 20 pixels high, y = 10 -
                // 3 = 7.
                int y = 0 + c.getHeight() / 2 - s / 2;
                
                int x = 0 + s / 2 + 3;
                // With the left alignment set in the constructor, the arrow moves to the right
                // side: for a cell 100 pixels wide, x = 100 - 9 - 13 = 78. Other alignments keep
                // it at x = 6.
                if (VMASortableTableHeader.this.getHorizontalAlignment() == JLabel.LEFT)
                    x = 0 + c.getWidth() - (int) (s * 1.5) - 13;
                
                int direction = (VMASortableTableHeader.this.sortOrder == -1) ? SwingConstants.NORTH : SwingConstants.SOUTH;
                 
                paintTriangle(g, x, y, s, direction, true);
            }
             
            // Text and icon are painted last, over the gradient and the arrow.
            paint(g, c);
        }
    }
    
    /**
     * Draws a triangle pointing in the given direction with a black outline, and fills it with the
     * disabled colour only when isEnabled is false; the Graphics origin and colour are restored
     * before returning.
     */
    public static 
    void paintTriangle(Graphics g, int x, int y, int size, int direction, boolean isEnabled) 
    {
        Color oldColor = g.getColor();
        
        Color highlight = Color.black;
        Color shadow = Color.black;
        
        int dx = 0;
        int i;
        
        size = Math.max(size, 2);

        int mid = (size / 2);
        
        // All coordinates below are relative to (x, y); the translate is undone at the end so the
        // caller's origin is unchanged.
        g.translate(x, y);

        switch (direction) {
            case SwingConstants.NORTH:
                g.setColor(highlight);
                // For size 6, mid is 3: the base runs from x = -2 to x = 8 at y = 6, and the sides
                // meet at the apex (3, 0).
                g.drawLine(mid - size + 1, size, mid + size - 1, size); // bot

                g.setColor(shadow);
                g.drawLine(mid - size + 1, size - 1, mid, 0); // left
                g.drawLine(mid, 0, mid + size - 1, size - 1); // right
                 
                if (!isEnabled) {
                    g.setColor(VCOColors.DISABLED);
                    for (i = 0; i < size; i++)
                        g.drawLine(mid - i, i, mid + i, i);
                }
                break;
                 
            case SwingConstants.SOUTH:
                g.setColor(shadow);
                g.drawLine(mid - size + 1, 0, mid + size - 1, 0);  // top
                g.setColor(highlight);
                g.drawLine(mid, size, mid - size + 1, 1);   // left
                g.drawLine(mid, size, mid + size - 1, 1);   // right
                 
                if (!isEnabled) {
                    dx = 0;
                    g.setColor(VCOColors.DISABLED);
                    for (i = size; i >= 0; i--) {
                        g.drawLine(mid - i, dx, mid + i, dx);
                        dx++;
                    }
                }
                break;
                 
            case SwingConstants.EAST:
                g.setColor(shadow);
                g.drawLine(0, -mid, 0, size + mid); //left
                g.drawLine(size, mid, 1, 1 - mid); //top
                g.setColor(highlight);
                g.drawLine(size, mid, 1, size + mid - 1); //bot
                 
                if (!isEnabled) {
                    dx = 0;
                    g.setColor(VCOColors.DISABLED);
                    for (i = size; i >= 0; i--) {
                        g.drawLine(dx, mid - i, dx, mid + i);
                        dx++;
                    }
                }
                break;
                 
            case SwingConstants.WEST:
                g.setColor(highlight);
                g.drawLine(size, -mid, size, size + mid);   // right
                g.drawLine(0, mid, size - 1, size + mid - 1);   // bot
                g.setColor(shadow);
                g.drawLine(0, mid, size - 1, 1 - mid);  // top
                 
                if (!isEnabled) {
                    g.setColor(VCOColors.DISABLED);
                    for (i = 0; i < size; i++) {
                        g.drawLine(i, mid - i, i, mid + i);
                    }
                }
                break;
        }
        g.translate(-x, -y);
        g.setColor(oldColor);
    }
}

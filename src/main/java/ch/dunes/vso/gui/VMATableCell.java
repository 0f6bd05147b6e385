/*
 * Renders a table cell as a single reused label and picks icon and text from the shape of the
 * value. A two-element Object[] pairs an Icon with a String in either order, an Icon shows alone,
 * a Boolean shows the yes or no icon, and any other non-null value shows its toString. Selection
 * makes the label opaque with the selection background. Tables that carry the
 * "paint.editable.cells" client property grey out their non-editable cells. DoubleLineBorder is a
 * separate Border that draws horizontal lines along the top and bottom edges.
 */
package ch.dunes.vso.gui;

import ch.dunes.gui.UIUtils;
import ch.dunes.gui.graphics.VCOFonts;
import ch.dunes.gui.graphics.VCONimbusStyle;
import ch.dunes.gui.plaf.VCOPasswordLabelUI;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableCellRenderer;

public class VMATableCell extends JLabel implements TableCellRenderer
{
    private static final long serialVersionUID = 1L;
    
    public final Icon icon_check = UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/icons/yes_16x16.png");
    public final Icon icon_uncheck = UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/icons/no_16x16.png");
    
    public VMATableCell()  {
        this(false);
    }
    
    /**
     * Key cells keep the table-cell font and get the VCOPasswordLabelUI; all other cells switch to
     * the field font, replacing the font set just before.
     */
    public VMATableCell(boolean isKey)
    {
        super();
        
        setBorder(new EmptyBorder(0, 5, 0, 0));
        
        setFont(VCOFonts.TABLECELL);
        
        if (isKey)
            setUI(new VCOPasswordLabelUI());
        else
            setFont(VCOFonts.FIELD);	
        
    }
    
    
    public static class DoubleLineBorder implements Border
    {
        private Color color = UIUtils.dunesControlBorder;
        
        public DoubleLineBorder(Color c)  { this.color = c; }
        @Override
        public boolean isBorderOpaque (){return true;}
        @Override
        public Insets getBorderInsets(Component c){return new Insets(0,1,0,1);}
        
        @Override
        public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
            // Only the top and bottom edges are drawn, both in the given colour.
            g.setColor(this.color);
            g.drawLine(x, y, x + width - 1, y);
            g.drawLine(x, y + height - 1, x + width - 1, y + height - 1);
        }
        
        
    }
    
    public  
    Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
    {
        // The array must hold at least two elements; a shorter array, or a non-String beside an
        // Icon, throws, and the catch shows the exception message as the cell text.
        if (value instanceof Object[]) {
            try {
                Object d1 = ((Object[])value)[0];
                Object d2 = ((Object[])value)[1];
                
                // An icon in first place puts the text to the right of the icon, and an icon in
                // second place puts it on the left. Without an icon, the first String of the two
                // wins.
                if (d1 instanceof Icon) {
                    setHorizontalTextPosition(SwingConstants.RIGHT);
                    setIcon((Icon)d1);
                    setText((String)d2);
                    setToolTipText((String)d2);
                } else if (d2 instanceof Icon) {
                    setHorizontalTextPosition(SwingConstants.LEFT);
                    setIcon((Icon)d2);
                    setText((String)d1);
                    setToolTipText((String)d1);
                } else {
                    setIcon(null);
                    if (d1 instanceof String) {
                        setText((String)d1);
                        setToolTipText((String)d1);
                    } else if (d2 instanceof String) {
                        setText((String)d2);
                        setToolTipText((String)d2);
                    } else
                        setText("");
                }
            } catch (Exception e) {
                setIcon(null);
                setText(e.getMessage());
            }
        } else {
        	
            if (value instanceof Icon) {
                setIcon((Icon) value);
                setText("");
            } else if (value instanceof Boolean) {
                boolean b = ((Boolean)value).booleanValue();
                setIcon(b ? this.icon_check : this.icon_uncheck);
                setText(null);
            } else if (value!=null) {
                setIcon(null);
                setText(value.toString());
                setToolTipText(value.toString());
            } else {
                setIcon(null);
                setText("");
            }
        }
        
        // Unselected cells turn transparent so the background the table paints behind them shows
        // through.
        if (isSelected) {
            setOpaque(true);
            setBackground(VCONimbusStyle.TABLE_SELECTION_BACKGROUND);
        } else 
            setOpaque(false);
        
        if (table.getClientProperty("paint.editable.cells") != null) {
            // A null foreground makes the label use its parent's colour, so editable cells look
            // normal while the others turn grey.
            if (table.isCellEditable(row, column))
                setForeground(null);
            else
                setForeground(UIUtils.dunesGrayText);	
        }
        
        return this;
    }
    
    public void setForeground() 
    {
    	;
    }
    
}

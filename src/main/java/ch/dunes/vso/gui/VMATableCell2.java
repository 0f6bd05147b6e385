/*
 * Renders table cells like VMATableCell: a two-element Object[] is read as an icon and a text in
 * either order, and a single value as an Icon, a Boolean (yes or no icon) or text. It also accepts
 * a third array element, and the marker "locally modified" switches to the disabled field font and
 * colour and keeps that colour from being replaced by the selection colours. Because one label is
 * reused for every cell, each path resets the font, and the foreground is set again at the end
 * unless the marker locked it.
 */
package ch.dunes.vso.gui;

import ch.dunes.gui.UIUtils;
import ch.dunes.gui.graphics.VCOColors;
import ch.dunes.gui.graphics.VCOFonts;
import ch.dunes.gui.graphics.VCONimbusStyle;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.table.TableCellRenderer;

public class VMATableCell2 extends JLabel implements TableCellRenderer {
    private static final long serialVersionUID = 1L;
    
    public static Border focusSelectionBorder;
    public static Border nonFocusSelectionBorder;
    public static Border noSelectionBorder;

    public final static Color nonFocusTextColor = VCOColors.TABLECELLTEXT_SELECTED;
    public final static Color focusSelectionTextColor = VCOColors.TABLECELLTEXT_SELECTED;
    
    public final static Font defaultFont = VCOFonts.TABLECELL;
    
    public final Icon icon_check = UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/icons/yes_16x16.png");
    public final Icon icon_uncheck = UIUtils.getIconImage(this, "/ch/dunes/gui/graphics/icons/no_16x16.png");
    
    public VMATableCell2() {
        super();
        
        setFont(defaultFont);
    }
    
    public 
    Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
    	// Cleared only by the "locally modified" marker; it guards the colour changes at the end.
    	Boolean allowChangeForeground = true;
        if (value instanceof Object[]) {
            try {
                Object d1 = ((Object[])value)[0];
                Object d2 = ((Object[])value)[1];
           
                // locally modified entries are shown with the disabled font and colour
                if (((Object[])value).length == 3) {
                	Object d3 = ((Object[])value)[2];
                	// A null third element throws here and lands in the catch below, which shows
                	// the exception message.
                	if (d3.equals("locally modified")) {
	                	setFont(VCOFonts.FIELD_DISABLED);
	                	setForeground(VCOColors.FIELDTEXT_DISABLED);
	                	allowChangeForeground = false;
                	}
                	else 
                		setFont(defaultFont);
                } else 
                	setFont(defaultFont);
                
                // Same pairing as in VMATableCell: a missing second element, or a non-String next
                // to an Icon, throws, and the catch shows the exception message as text and
                // tooltip.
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
                setToolTipText(e.getMessage());
            }
        } else {
        	// Resets any disabled font left on the shared label by an earlier "locally modified"
        	// cell.
        	setFont(defaultFont);
        	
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
        
        // A selected cell becomes opaque. Only while the table has focus does it get the selection
        // background and, unless locked, the selected text colour. Unselected cells are
        // transparent and take nonFocusTextColor unless locked.
        if (isSelected) {
            setOpaque(true);
            if (table.hasFocus()) {
            	if (allowChangeForeground)
            		setForeground(VMATableCell2.focusSelectionTextColor);
            	setBackground(VCONimbusStyle.TABLE_SELECTION_BACKGROUND);
            }
        } else {
            setOpaque(false);
            if (allowChangeForeground) {
            	setForeground(VMATableCell2.nonFocusTextColor);
            }
        }
        
        
        return this;
    }
}

/*
 * Renders a JTable cell as a label whose icon and text depend on the value's type. Column 0 gets
 * horizontal padding, and a selected row gets an opaque selection background. One instance serves
 * every cell, so each call sets the border, icon, text and opacity again and nothing carries over
 * from the last cell.
 */
package ch.dunes.gui.viewer.table;

import ch.dunes.gui.graphics.VCOFonts;
import ch.dunes.gui.graphics.VCONimbusStyle;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableCellRenderer;

public class ViewerViewTabelCell extends JLabel implements TableCellRenderer {
    private static final long serialVersionUID = 1L;

    public ViewerViewTabelCell() {
        super();
		setFont(VCOFonts.LEFTTABLECELL);
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        if (column == 0) {
            setBorder(new EmptyBorder(0,10,0,10));
        } else {
            setBorder(null);
        }

		// With a two-element array, whichever element is an Icon becomes the icon and the other
		// becomes the text. An icon in the first slot puts the text on its right. For example,
		// {icon, "a"} shows the icon, then "a". An array that is too short, or whose text element
		// is not a String, throws; the catch below shows the exception message instead.
		if (value  instanceof Object[]) {
			try {
				Object o1 = ((Object[]) value)[0];
				Object o2 = ((Object[]) value)[1];

				if (o1 instanceof Icon) {
					setHorizontalTextPosition(SwingConstants.RIGHT);
					setIcon((Icon) o1);
					setText((String) o2);
				} else if (o2 instanceof Icon) {
					setHorizontalTextPosition(SwingConstants.LEFT);
					setIcon((Icon) o2);
					setText((String) o1);
				} else {
					setIcon(null);

					if (o1 instanceof String) {
						setText((String) o1);
					} else if (o2 instanceof String) {
						setText((String) o2);
					} else {
						setText("");
					}
				}
			} catch (Exception e) {
				setIcon(null);
				setText(e.getMessage());
			}
		} else 	if (value  instanceof Icon) {
			setIcon((Icon) value);
			setText("");
		} else  if (value instanceof Boolean) {
			boolean b = ((Boolean) value).booleanValue();

			setIcon(null);
			setText(b ? "[X]" : "[ ]");
		} else  if (value != null) {
			setIcon(null);
			setText(value.toString());
		} else {
			setIcon(null);
			setText("");
		}

		// Unselected cells stay transparent so the table's own background shows. The selection
		// colour is painted only while the label is opaque.
		if (isSelected) {
			setOpaque(true);
			setBackground(VCONimbusStyle.TABLE_SELECTION_BACKGROUND);
		} else  {
			setOpaque(false);
		}

		return this;
	}
}

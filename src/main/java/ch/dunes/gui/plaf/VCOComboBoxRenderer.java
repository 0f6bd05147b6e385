/*
 * List cell renderer for combo boxes that builds a new padded label for each String value, with
 * the field font and text colour, and a selection background when the cell is selected or focused.
 * Any non-String value renders as an empty label.
 */
package ch.dunes.gui.plaf;

import ch.dunes.gui.graphics.VCOColors;
import ch.dunes.gui.graphics.VCOFonts;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;
import javax.swing.border.EmptyBorder;

public class VCOComboBoxRenderer extends JPanel implements ListCellRenderer {
	private static final long serialVersionUID = 1L;

	public Component getListCellRendererComponent(
			JList list,
			Object value,
			int index,
			boolean isSelected,
			boolean cellHasFocus)
	{
		if (value instanceof String) {
			// A new label is made on every call; 2 px of horizontal padding keeps the text off the
			// cell edges.
			JLabel item = new JLabel((String) value);
			item.setBorder(new EmptyBorder(0, 2, 0, 2));
			item.setFont(VCOFonts.FIELD);
			item.setForeground(VCOColors.FIELDTEXT_EDITABLE);
			item.setOpaque(true);
			// Focus and selection both produce the same selection background.
			if (cellHasFocus) {
				item.setBackground(VCOColors.SELECTION);
			} else if (isSelected) {
				item.setBackground(VCOColors.SELECTION);
			} else {
				item.setBackground(VCOColors.FIELDBACKGROUND_EDITABLE_COLOR2);
			}

			return item;
		} else {
			// just be defensive
			return new JLabel();
		}
	}
}

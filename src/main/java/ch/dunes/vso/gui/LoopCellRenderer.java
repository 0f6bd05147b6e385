package ch.dunes.vso.gui;

import java.awt.Component;

import javax.swing.AbstractCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * Shows and edits whether a binding loops over the elements of an array: a centred check box.
 */
public class LoopCellRenderer extends AbstractCellEditor implements TableCellRenderer, TableCellEditor {
	private static final long serialVersionUID = 1L;

	/**
	 * Rendering and editing use separate boxes, so painting other cells never changes the box
	 * being edited.
	 */
	private final JCheckBox renderer = createBox();
	private final JCheckBox editor = createBox();

	public LoopCellRenderer() {
		// A click ends editing at once, so the new value is committed without the user leaving the
		// cell.
		editor.addActionListener(e -> stopCellEditing());
	}

	private static JCheckBox createBox() {
		JCheckBox box = new JCheckBox();
		box.setHorizontalAlignment(SwingConstants.CENTER);
		// Opaque so the background set below is actually painted.
		box.setOpaque(true);
		return box;
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row,
			int column) {
		renderer.setSelected(Boolean.TRUE.equals(value));
		// Cells that cannot be edited show a disabled box.
		renderer.setEnabled(table.isCellEditable(row, column));
		renderer.setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
		return renderer;
	}

	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
		editor.setSelected(Boolean.TRUE.equals(value));
		editor.setBackground(table.getSelectionBackground());
		return editor;
	}

	public Object getCellEditorValue() {
		return Boolean.valueOf(editor.isSelected());
	}
}

package ch.dunes.gui.visualbinding.editor;

import ch.dunes.gui.workflow.editor.BindingVariable;

/**
 * The Class OutBindingVariableTableModel.
 */

public class OutBindingVariableTableModel extends BindingVariableTableModel {

	/** The table. */
	private OutVisualTable table;

	/**
	 * Instantiates a new out binding variable table model.
	 */
	public OutBindingVariableTableModel() {
		// Out tables put the add column first, so name and type sit at indices 1 and 2, and
		// getValueAt is shifted to match.
		columnsIn = new String[] { "ADD", "NAME", "TYPE"};
	}

	/**
	 * Gets the table.
	 * 
	 * @return the table
	 */
	public OutVisualTable getTable() {
		return table;
	}

	/**
	 * Sets the table.
	 * 
	 * @param t the new table
	 */
	public void setTable(OutVisualTable t) {
		table = t;
	}

	/**
	 * Gets the value at.
	 * 
	 * @param rowIndex the row index
	 * @param columnIndex the column index
	 * 
	 * @return the value at
	 */
	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		// As in the In model, the variable is fetched before the column test, so every column,
		// including the blank add column, needs a valid row.
		BindingVariable p = getVisualValueAt(rowIndex, columnIndex);
		// Column 1 gives the name, column 2 the type, and column 0 an empty string.
		if (columnIndex == 1)
			return p.getName();
		else
			if (columnIndex == 2)
				return p.getType();
			else
				return "";
	}

}

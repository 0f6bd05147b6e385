package ch.dunes.gui.visualbinding.editor;

import ch.dunes.gui.workflow.editor.BindingVariable;

/**
 * The Class InBindingVariableTableModel.
 */

public class InBindingVariableTableModel extends BindingVariableTableModel {
    
    /** The in table. */
    private InVisualTable inTable;
    
	/**
	 * Instantiates a new in binding variable table model.
	 */
	public InBindingVariableTableModel() {
		// The third column only draws the add marker; getValueAt returns an empty string for it,
		// so the cell stays blank.
		columnsIn = new String[] { "NAME", "TYPE", "ADD"};
	}
    
    /**
     * Gets the table.
     * 
     * @return the table
     */
    public InVisualTable getTable() {
        return inTable;
    }
    
    /**
     * Sets the table.
     * 
     * @param t the new table
     */
    public void setTable(InVisualTable t) {
        inTable = t;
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
        // The row's variable is fetched before the column test, so every column, including the
        // blank third one, needs a valid row.
        BindingVariable p = getVisualValueAt(rowIndex, columnIndex);
		// Column 0 gives the name, column 1 the type, and any other index an empty string.
		if (columnIndex == 0)
			return p.getName();
		else
			if (columnIndex == 1)
				return p.getType();
			else
				return "";
	}
}

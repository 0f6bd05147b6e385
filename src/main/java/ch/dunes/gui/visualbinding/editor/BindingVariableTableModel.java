/*
 * Serves a list of BindingVariables to a Swing table, one variable per row. Subclasses fill
 * columnsIn with resource keys that are localized into column headers. setParameter replaces the
 * rows, and any change notification reaches both ordinary TableModelListeners and
 * VisualTableModelListeners registered in the same listenerList.
 */
package ch.dunes.gui.visualbinding.editor;

import ch.dunes.gui.visualbinding.attribute.InAttributeTableModel;
import ch.dunes.gui.workflow.editor.BindingVariable;
import ch.dunes.util.Localizator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;

public abstract class BindingVariableTableModel extends AbstractTableModel implements VisualTableModel<BindingVariable> {

    private static final long serialVersionUID = 1L;

    /**
     * The checked list rejects non-BindingVariable elements at runtime, even through unchecked
     * casts.
     */
    private List<BindingVariable> variables = Collections.checkedList(new Vector<BindingVariable>(), BindingVariable.class);

    private static Localizator _localizator = new Localizator(InAttributeTableModel.class.getClassLoader(), "ch/dunes/gui/visualbinding/editor/VisualBinding");

    /** Columns set to be displayed. */	
	protected String[] columnsIn;
	
	
    /**
     * Returns a new list, so a caller's changes to it do not alter the table's rows.
     */
    public List<BindingVariable> getParameter() {
        return Collections.checkedList(new ArrayList<BindingVariable>(this.variables), BindingVariable.class);
    }

	/**
	 * A null collection empties the table; listeners are notified in either case.
	 */
	public void setParameter(Collection<BindingVariable> value) {
        this.variables.clear();
        if (value != null) {
            this.variables.addAll(value);
        }
        fireTableDataChanged();
	}
  
    public void addVisualTableModelListener(VisualTableModelListener l) {
        listenerList.add(VisualTableModelListener.class, l);
    }

    public void removeVisualTableModelListener(VisualTableModelListener l) {
        listenerList.remove(VisualTableModelListener.class, l);
    }

    @Override
    public void fireTableDataChanged() {
    	// Routed through the overridden fireTableChanged so that visual listeners are notified
    	// too.
    	fireTableChanged(new TableModelEvent(BindingVariableTableModel.this));
    }

    
    @Override
    public void fireTableChanged(TableModelEvent e) {
        // listenerList stores class/listener pairs, which are walked from last to first. Each
        // VisualTableModelListener is told updatedInOutBinding whatever the event says.
        Object[] listeners = listenerList.getListenerList();
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == TableModelListener.class) {
                ((TableModelListener) listeners[i + 1]).tableChanged(e);
            }
            else if (listeners[i] == VisualTableModelListener.class) {
                ((VisualTableModelListener) listeners[i + 1]).updatedInOutBinding();
            }
        }
    }
  
	public int getRowCount() {
        if (this.variables == null) {
            return 0;
        }
        return this.variables.size();
    }

    public String[] getColumns() {
    	return this.columnsIn;
    }
    
	public String getColumnName(int columnIndex){
        // a column whose localized name is '&' is shown with a blank header
        if (_localizator.getResourceString(getColumns()[columnIndex]).compareTo("&")==0) {
            return " ";
        }
        else { 
        	return  _localizator.getResourceString(getColumns()[columnIndex]);
        }
    }

	public int getColumnCount() {
        return getColumns().length;
    }

	/**
	 * Every column reports String, whatever the subclass puts in it.
	 */
	public Class getColumnClass(int columnIndex) {
		return String.class;
	}

    /**
     * Edits from the table are dropped.
     */
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
	}

	/**
	 * Every column of a row shows the same tooltip, the variable's description.
	 */
	public String getToolTipValue(int rowIndex, int columnIndex) {
		BindingVariable variable = variables.get(rowIndex);
    	return variable.getDescription();
	}
	
	public BindingVariable getVisualValueAt(int rowIndex, int columnIndex) {
    	if (this.variables == null) {
            return null;
        }
        return this.variables.get(rowIndex);
	}

	/**
	 * 
	 * Searches the row of a variable by name. Returns -1 if not present.
	 * 
	 * @param variable 
	 * @return row or -1
	 */
	public int getRowOf(BindingVariable variable) {
		// Iterates a copy of the rows and returns the first index whose name equals the given
		// variable's name; for example, a match in the second row returns 1.
		List<BindingVariable> parameter = getParameter();
		int currentRow = -1;
		if (parameter != null) {
			for (BindingVariable existingVariable : parameter) {
				currentRow++;
				if (existingVariable.getName().equals(variable.getName())) {
					return currentRow;
				}
			}
		}
		return -1;
	}
}

package ch.dunes.gui.visualbinding.bindings;

import ch.dunes.gui.visualbinding.editor.InVisualTable;
import ch.dunes.gui.visualbinding.editor.VisualTableModel;
import ch.dunes.gui.visualbinding.editor.VisualTableModelListener;
import ch.dunes.gui.workflow.editor.BindingVariable;
import ch.dunes.model.workflow.Bindable;
import ch.dunes.model.workflow.BindingElement;
import ch.dunes.util.Localizator;

import java.util.Collection;
import java.util.Vector;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;

/**
 * Table model of input bindings. Rows are the BindingElements in m_bindings, and access is guarded
 * by locking that vector.
 */
public class InBindingTableModel extends AbstractTableModel implements VisualTableModel {

	private Vector m_bindings = new Vector();

    private static Localizator _localizator = new Localizator(
            InBindingTableModel.class.getClassLoader(),
            "ch/dunes/gui/visualbinding/editor/VisualBinding");

    private String[] columns = new String[] { "ADD", "NAME", "TYPE" };

    private boolean m_isInputBinding = true;
    
    private int rowBE;
    
    private boolean tableType = false;
    
    private InVisualTable table;
    
    /**
     * Row that the drop panes select after a drop. This class never updates it.
     */
    public int getRowBE() {
		return rowBE;
	}

	public void setRowBE(int rowBE) {
		this.rowBE = rowBE;
	}
    
    /**
     * Return a vector containing all the BindingElements of the table.
     * 
     * @return a vector containing all the BindingElements
     */
    public Vector<BindingElement> getParameter() {
    	// Returns a copy, so edits to it show only after being passed back through setParameter.
    	synchronized (m_bindings) {
    		return new Vector<BindingElement>(m_bindings);
    	}
    }

    /**
     * Set all the binding elements of the table.
     * 
     * @param prop The collection to set.
     * 
     */
    public void setParameter(Collection prop) {
    	// Clears and refills the existing vector, keeping the lock object the same. A null
    	// collection empties the table.
    	synchronized (m_bindings) {
    		m_bindings.clear();
    		if (prop != null) {
    			m_bindings.addAll(prop);
    		}
    	}

    	// Fired after the lock is released.
    	fireTableDataChanged();
    }

    public void addVisualTableModelListener(VisualTableModelListener l) {
        listenerList.add(VisualTableModelListener.class, l);
    }

    public void removeVisualTableModelListener(VisualTableModelListener l) {
        listenerList.remove(VisualTableModelListener.class, l);
    }

    /**
     * Notifies only VisualTableModelListener entries, last registered first.
     */
    public void fireBindingAdded(BindingElement a){
    	// Guaranteed to return a non-null array
        Object[] listeners = listenerList.getListenerList();
        // Process the listeners last to first, notifying
        // those that are interested in this event
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == VisualTableModelListener.class) {
                ((VisualTableModelListener) listeners[i + 1]).addInBinding(this, a);
            }
        }
    }
    
    public void fireTableDataChanged() {
        fireTableChanged(new TableModelEvent(this));
    }
    
    /**
     * Overrides the default dispatch so that VisualTableModelListeners also get
     * updatedInOutBinding on every change, alongside ordinary TableModelListeners.
     */
    public void fireTableChanged(TableModelEvent e) {
        // Guaranteed to return a non-null array
        Object[] listeners = listenerList.getListenerList();
        // Process the listeners last to first, notifying
        // those that are interested in this event
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == TableModelListener.class) {
                ((TableModelListener) listeners[i + 1]).tableChanged(e);
            } else if (listeners[i] == VisualTableModelListener.class) {
                ((VisualTableModelListener) listeners[i + 1]).updatedInOutBinding();
            }
        }
    }

    public int getRowCount() {
        synchronized (m_bindings) {
            return m_bindings.size();
        }
    }

    public String[] getColumns() {
        return columns;
    }

    public String getColumnName(int columnIndex) {
        // A resource text of exactly "&" is shown as a blank header.
        if (_localizator.getResourceString(getColumns()[columnIndex]).compareTo("&") == 0) {
            return " ";
        }
        return _localizator.getResourceString(getColumns()[columnIndex]);
    }

    public int getColumnCount() {
        return getColumns().length;
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        Bindable be = null;
    	synchronized (m_bindings) {
    		be = (Bindable) m_bindings.get(rowIndex);
    	}
        // Column 0 (ADD) holds no data and shows an empty string.
        if (columnIndex == 1) {
            return be.getBindName();
        } else if (columnIndex == 2) {
            return be.getType();
        } else {
            return "";
        }
    }

    public Class getColumnClass(int columnIndex) {
        return String.class;
    }

    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        throw new UnsupportedOperationException("Table cells are read-only!");
    }

    public String getToolTipValue(int rowIndex, int columnIndex) {
    	Bindable be = null;
    	synchronized (m_bindings) {
    		be = (Bindable) m_bindings.get(rowIndex);
    	}
    	
    	return be.getDescription();
    }

    /**
     * Returns the whole BindingElement of the row; columnIndex is ignored.
     */
    public Object getVisualValueAt(int rowIndex, int columnIndex) {
        if (m_bindings == null) {
            return null;
        }
        BindingElement param = (BindingElement) m_bindings.get(rowIndex);
        return param;
    }

	
	public boolean isTableType() {
		return tableType;
	}

	
	public void setTableType(boolean tableType) {
		this.tableType = tableType;
	}
	
	public InVisualTable getTable() {
		return table;
	}
	
	public void setTable(InVisualTable table) {
		this.table = table;
	}

	/**
     * <p>
     * Look for the row of the binding element that binds to the specified BindingVariable.
     * </p>
     * 
     * @param variable the BindingVariable for which to look up the BindingElement
     * @return the index of the row of the binding element for the given BindingVariable,
     * -1 if none exists.
     */
    public int getRowOfBindingTo(BindingVariable variable) {
    	// The index counts every binding, so it matches table rows. The variable name is compared
    	// case-sensitively with each export name, and the first match wins.
    	int currentRow = -1;
        if (getParameter() != null) {
        	for (BindingElement binding : getParameter()) {
        		currentRow++;
        		if (variable.getName().equals(binding.getExportName())) {
        			return currentRow;
        		}
        	}
        }
    	
    	return -1;
    }
}

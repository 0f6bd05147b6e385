package ch.dunes.gui.visualbinding.bindings;

import ch.dunes.gui.visualbinding.editor.OutVisualTable;
import ch.dunes.gui.visualbinding.editor.VisualTableModel;
import ch.dunes.gui.visualbinding.editor.VisualTableModelListener;
import ch.dunes.gui.workflow.editor.BindingVariable;
import ch.dunes.model.workflow.Bindable;
import ch.dunes.model.workflow.BindingElement;
import ch.dunes.util.Localizator;

import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;

/**
 * Table of out-bindings for one task. Each row is a Bindable taken from m_bindings, and every
 * access to m_bindings holds its lock.
 */
public class OutBindingTableModel extends AbstractTableModel implements VisualTableModel {
	private Vector m_bindings = new Vector();

	private static Localizator _localizator = new Localizator(OutBindingTableModel.class.getClassLoader(),
			"ch/dunes/gui/visualbinding/editor/VisualBinding");

	private String[] columns = { "NAME", "TYPE", "ADD" };
	private boolean m_isInputBinding = false;

	private int rowBE;

	public int getRowBE() {
		return rowBE;
	}

	public void setRowBE(int rowBE) {
		this.rowBE = rowBE;
	}


	/**
	 * Returns a copy, so callers can change it or iterate over it without holding the lock.
	 */
	public Vector<BindingElement> getParameter() {
		synchronized (m_bindings) {
			return new Vector<BindingElement>(m_bindings);
		}
	}

	@Override
	public void setParameter(Collection prop) {
		synchronized (m_bindings) {
			m_bindings.clear();

			if (prop != null) {
				m_bindings.addAll(prop);
			}
		}
		// Fired after the lock is released, so listeners that call back into the model do not run
		// while the lock is held.
		fireTableDataChanged();
	}

	@Override
	public void fireTableDataChanged() {
		fireTableChanged(new TableModelEvent(this));
	}

	/**
	 * Tells both kinds of listener in listenerList about one change. Table listeners get the event
	 * itself, and VisualTableModelListeners get updatedInOutBinding.
	 */
	@Override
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

	public void addVisualTableModelListener(VisualTableModelListener l) {
		listenerList.add(VisualTableModelListener.class, l);
	}

	public void removeVisualTableModelListener(VisualTableModelListener l) {
		listenerList.remove(VisualTableModelListener.class, l);
	}

	public void fireBindingAdded(BindingElement element) {
		// Guaranteed to return a non-null array
		Object[] listeners = listenerList.getListenerList();
		// Process the listeners last to first, notifying
		// those that are interested in this event
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == VisualTableModelListener.class) {
				((VisualTableModelListener) listeners[i + 1]).addOutBinding(this, element);
			}
		}
	}

	@Override
	public int getRowCount() {
		synchronized (m_bindings) {
			return m_bindings.size();
		}
	}

	public String[] getColumns() {
		return columns;
	}

	@Override
	public String getColumnName(int columnIndex) {
		// A resource string of "&" shows as a blank header.
		if (_localizator.getResourceString(getColumns()[columnIndex]).compareTo("&") == 0) {
			return " ";
		}
		return _localizator.getResourceString(getColumns()[columnIndex]);
	}

	/**
	 * This method returns the number of columns in the table model
	 * 
	 * @return
	 * @see javax.swing.table.TableModel#getColumnCount()
	 */
	public int getColumnCount() {
		return getColumns().length;
	}


	
	/**
	 * This method returns the value at the cell indicated by rowIndex and columnIndex
	 * 
	 * @param rowIndex
	 * @param columnIndex
	 * @return
	 * @see javax.swing.table.TableModel#getValueAt(int, int)
	 */
	public Object getValueAt(int rowIndex, int columnIndex) {
		Bindable be = null;
		synchronized (m_bindings) {
			// An index out of range throws here, as Vector.get does.
			be = (Bindable)m_bindings.get(rowIndex);
		}
		if (columnIndex == 0) {
			return be.getBindName();
		} else if (columnIndex == 1) {
			return be.getType();
		} else {
			// The ADD column, and any other index, always shows an empty string.
			return "";
		}
	}

	public Class getColumnClass(int columnIndex) {
		return String.class;
	}

	
	/**
	 * This method throws an UnsupportedOperationException if called!
	 * 
	 * @param aValue
	 * @param rowIndex
	 * @param columnIndex
	 * @see javax.swing.table.TableModel#setValueAt(java.lang.Object,
	 *      int, int)
	 */
	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		throw new UnsupportedOperationException("Table cells are read-only!");
	}


	/**
	 * Return the tooltip of a row: the description of its binding
	 * 
	 * @param rowIndex
	 * @param columnIndex
	 * @return
	 */
	public String getToolTipValue(int rowIndex, int columnIndex) {
		Bindable be = null;
		synchronized (m_bindings) {
			be = (Bindable) m_bindings.get(rowIndex);
		}
		return be.getDescription();
	}

	/**
	 * Returns the visual value of a table cell
	 * 
	 * @param rowIndex
	 * @param columnIndex
	 * @return the binding of the row.
	 */
	public Object getVisualValueAt(int rowIndex, int columnIndex) {
		Bindable be = null;
		synchronized (m_bindings) {
			be = (Bindable) m_bindings.get(rowIndex);
		}
		return be;
	}

	private boolean tableType = false;
	private OutVisualTable table;

	public boolean isTableType() {
		return tableType;
	}

	public void setTableType(boolean tableType) {
		this.tableType = tableType;
	}

	public OutVisualTable getTable() {
		return table;
	}

	public void setTable(OutVisualTable table) {
		this.table = table;
	}

	/**
	 * Returns the first row whose export name equals the variable's name, or -1 if none matches.
	 * variable must not be null.
	 */
	public int getRowOfBindingTo(BindingVariable variable) {
		int currentRow = -1;
		if (getParameter() != null) {
			Iterator itor = getParameter().iterator();
			int row = 0;
			while (itor.hasNext()) {
				BindingElement binding = (BindingElement) itor.next();
				if (variable.getName().equals(binding.getExportName())) {
					return row;
				}
				row++;
			}
		}
		return currentRow;
	}

}

/*
 * Table model contract for the visual tables: typed values and tooltips for each cell, the row
 * list, and change events.
 */
package ch.dunes.gui.visualbinding.editor;

import java.util.Collection;
import java.util.List;

import javax.swing.table.TableModel;

public interface VisualTableModel<T> extends TableModel {

	public String getToolTipValue(int row, int col);

	public T getVisualValueAt(int row, int col);

	public void fireTableDataChanged();

	public List<T> getParameter();

	public void setParameter(Collection<T> parameters);

}

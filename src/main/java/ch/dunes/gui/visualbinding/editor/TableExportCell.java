/*
 * Wraps a table's cell renderers and adds a binding icon to one marker column: an arrow when the
 * row is bound, a blank icon otherwise. For in-binding and out-binding tables, a row counts as
 * bound when its BindingElement has an export name. For parameter and attribute tables, a variable
 * counts as bound when any element in the separately passed tableModel is exported under the
 * variable's name. installInTable wraps every column. Each render also sets the text colour by
 * editability and the background by selection.
 */
package ch.dunes.gui.visualbinding.editor;

import ch.dunes.gui.UIUtils;
import ch.dunes.gui.visualbinding.attribute.InAttributeTableModel;
import ch.dunes.gui.visualbinding.attribute.OutAttributeTableModel;
import ch.dunes.gui.visualbinding.bindings.InBindingTableModel;
import ch.dunes.gui.visualbinding.bindings.OutBindingTableModel;
import ch.dunes.gui.visualbinding.parameter.InParameterTableModel;
import ch.dunes.gui.visualbinding.parameter.OutParameterTableModel;
import ch.dunes.gui.workflow.editor.BindingVariable;
import ch.dunes.model.workflow.BindingElement;

import java.awt.Color;
import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Table cell showing a binding arrow icon when the row is bound.
 */
public class TableExportCell implements TableCellRenderer {
	/**
	 * When targetRenderer is null, each render builds a new JLabel. A non-null wrapped renderer
	 * must return a JLabel, or the cast fails.
	 */
	protected TableCellRenderer targetRenderer; // could be null
	private static Icon bindingRight = UIUtils.getIconImage(TableExportCell.class,"/ch/dunes/gui/visualbinding/resources/images/BindingRight-8x16.png");
	private static Icon bindingNone = UIUtils.getIconImage(TableExportCell.class,"/ch/dunes/gui/visualbinding/resources/images/BindingNone-8x16.png");
	/**
	 * The binding model whose column 0 is scanned for export names. The casts below need that
	 * column to hold BindingElements.
	 */
	public VisualTableModel tableModel;
	public static final Color nonFocusSelectionColor = UIUtils.nonFocusSelectionColor;
	public static final Color nonFocusSelectionBorderColor = UIUtils.nonFocusSelectionBorderColor;
	
	/**
	 * @param targetRenderer
	 *            the renderer to wrap, may be null
	 * @param m
	 *            the model holding the binding elements
	 */
	public TableExportCell(TableCellRenderer targetRenderer, VisualTableModel m) {
		this.targetRenderer = targetRenderer;
		tableModel = m;
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		JLabel comp = null;	
		if (targetRenderer == null) {			
			comp = new JLabel();
		} else {
			comp = (JLabel) targetRenderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);					
		} 
		
		// The table's own model picks the branch. Column 0 holds the marker for in-binding and
		// out-parameter/attribute tables, and column 2 for out-binding and in-parameter/attribute
		// tables.
		VisualTableModel model = (VisualTableModel) table.getModel();
		if (model instanceof InBindingTableModel && column == 0) {	
			BindingElement el = (BindingElement) model.getVisualValueAt(row, column);
			if (el.getExportName() != null) {
				comp.setIcon(bindingRight);
			} else {
				comp.setIcon(bindingNone);
			}
		}
		
		if (model instanceof OutBindingTableModel && column == 2) {
			BindingElement el = (BindingElement) model.getVisualValueAt(row, column);		
			if (el.getExportName() != null) {
				comp.setIcon(bindingRight);
				// Putting the text left of the icon and aligning right pins the icon to the cell's
				// right edge.
				comp.setHorizontalTextPosition(javax.swing.SwingConstants.LEFT);
				comp.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
			} else {
				comp.setIcon(bindingNone);
				comp.setHorizontalTextPosition(javax.swing.SwingConstants.LEFT);
				comp.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
			}
		}
		
		if (model instanceof InAttributeTableModel && column == 2) {
			BindingVariable attr = (BindingVariable) model.getVisualValueAt(row, column);
			int index=0;
			String name = attr.getName();
			// Counts the elements exported under this variable's name; only a count above zero
			// matters. For example, with variable "x" and two elements exported as "x", index is 2
			// and the arrow is shown. Each render of this cell scans the whole binding model.
			for(int i=0; i < tableModel.getRowCount();i++) {
				BindingElement el = (BindingElement) tableModel.getVisualValueAt(i, 0);
				if(el.getExportName()!=null && el.getExportName().equals(name)){
					index+=1;
				}
			}
			if (index>0) {
				comp.setIcon(bindingRight);
				comp.setHorizontalTextPosition(javax.swing.SwingConstants.LEFT);
				comp.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
			} else {
				comp.setIcon(bindingNone);
				comp.setHorizontalTextPosition(javax.swing.SwingConstants.LEFT);
				comp.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
			}
		}
		
		if (model instanceof OutAttributeTableModel && column == 0) {
			BindingVariable attr = (BindingVariable) model.getVisualValueAt(row, column);
			int index=0;
			String name = attr.getName();
			for(int i=0; i < tableModel.getRowCount();i++) {
				BindingElement el = (BindingElement) tableModel.getVisualValueAt(i, 0);
				if(el.getExportName()!=null && el.getExportName().equals(name)){
					index+=1;
				}
			}
			if (index>0) {
				comp.setIcon(bindingRight);
			} else {
				comp.setIcon(bindingNone);
			}
		}
		
		if (model instanceof InParameterTableModel && column == 2) {
			BindingVariable param = (BindingVariable) model.getVisualValueAt(row, column);
			int index=0;
			String name = param.getName();
			for(int i=0; i < tableModel.getRowCount();i++) {
				BindingElement el = (BindingElement) tableModel.getVisualValueAt(i, 0);
				if(el.getExportName()!=null && el.getExportName().equals(name)){
					index+=1;
				}
			}
			if (index>0) {
				comp.setIcon(bindingRight);
				comp.setHorizontalTextPosition(javax.swing.SwingConstants.LEFT);
				comp.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
			} else {
				comp.setIcon(bindingNone);
				comp.setHorizontalTextPosition(javax.swing.SwingConstants.LEFT);
				comp.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
			}
		}
		
		if (model instanceof OutParameterTableModel && column == 0) {
			BindingVariable param = (BindingVariable) model.getVisualValueAt(row, column);
			int index=0;
			String name = param.getName();
			for(int i=0; i < tableModel.getRowCount();i++) {
				BindingElement el = (BindingElement) tableModel.getVisualValueAt(i, 0);
				if(el.getExportName()!=null && el.getExportName().equals(name)){
					index+=1;
				}
			}
			if (index>0) {
				comp.setIcon(bindingRight);
			} else {
				comp.setIcon(bindingNone);
			}
		}
		
		
		if (table.isCellEditable(row, column)) {
			// Editable cells use the control-border colour and read-only cells use gray text.
			comp.setForeground(UIUtils.dunesControlBorder);
		} else {
			comp.setForeground(UIUtils.dunesGrayText);
		}
			
		if (isSelected) { 
			comp.setBackground(UIUtils.dunesBlueSelection);
			comp.setOpaque(true);
		} else {
			// Opacity is set on every call because a wrapped renderer can hand back the same label
			// for different cells. When the cell is not selected, the table background shows
			// through.
			comp.setOpaque(false);
		}
		
		return comp;
	}
	
	public static void installInTable(JTable table, VisualTableModel m) {
		// Columns with an explicit renderer each get their own wrapper. Columns with no renderer
		// share a single wrapper that draws on a plain JLabel. Calling this again wraps whatever
		// renderer a column currently has.
		TableExportCell sharedInstance = null;
		
		int columns = table.getColumnCount();
		for (int i = 0; i < columns; i++) {
			TableColumn tc = table.getColumnModel().getColumn(i);
			TableCellRenderer targetRenderer = tc.getCellRenderer();
			if (targetRenderer != null) {
				tc.setCellRenderer(new TableExportCell(targetRenderer, m));								
			} else {
				if (sharedInstance == null) {
					sharedInstance = new TableExportCell(null, m);
				}
				tc.setCellRenderer(sharedInstance);
			}
		}
	}
}

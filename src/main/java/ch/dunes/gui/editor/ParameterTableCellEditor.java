/*
 * Adapts ParameterEditor to a JTable as both cell editor and cell renderer, with one editor panel
 * serving both roles. Editing works on a clone of the cell's IParameter. When the panel fires an
 * action after a rename or unlink, editing stops and the table takes the clone back through
 * getCellEditorValue.
 */
package ch.dunes.gui.editor;

import ch.dunes.gui.graphics.VCONimbusStyle;
import ch.dunes.model.IParameter;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class ParameterTableCellEditor extends AbstractCellEditor implements TableCellEditor, TableCellRenderer, ActionListener
{
	private static final long serialVersionUID = 1L;
	private ParameterEditor parameterEditor;
	private ParameterEditorDelegate editorDelegate;
	/**
	 * Constructor of the ParameterTableCellEditor.
	 * @param  mode     the kind of parameter being edited.
	 * @param  delegate the delegate used to validate names.
	 */
	public ParameterTableCellEditor(ParameterEditor.EditorMode mode, ParameterEditorDelegate delegate)
	{
		// Both arguments are required; the delegate is read again on every render call.
		if(mode == null) 
			throw new NullPointerException("mode is null");
		if(delegate == null)
			throw new NullPointerException("delegate is null");
		
		editorDelegate = delegate;
		parameterEditor = new ParameterEditor(mode, delegate);
		parameterEditor.addActionListener(new ActionListener() { 
			
			public void actionPerformed(ActionEvent e)
			{
				// A rename or unlink by the panel ends editing at once, so the new value is
				// committed without further input.
				stopCellEditing();
			}});
	}
	
	/**
	 * Implements the <code>TableCellEditor</code> interface.
	 */
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
	{
		// Cloning keeps renames off the table's own object until editing stops; null is passed on
		// as is and shows the error text.
		if(value != null)
			value = ((IParameter) value).clone();
		parameterEditor.setEditorValue(value);
		
		JComponent cmp = parameterEditor.getComponent(true,isSelected,false); 
		cmp.setOpaque(true);
	    cmp.setBackground(VCONimbusStyle.TABLE_SELECTION_BACKGROUND);
		return cmp;
	}

	/**
	 * Implements the <code>TableCellRenderer</code> interface.
	 */
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
	{
		// Each render loads this cell's value into the shared panel; the button is enabled only
		// where the table allows editing.
		parameterEditor.setEditorValue(value);
		
		boolean editionMode = table.isCellEditable(row, column);
		
		JComponent cmp = parameterEditor.getComponent(editionMode, isSelected, editorDelegate.isEditable()); 
		if(isSelected)
	    {
			cmp.setOpaque(true);
		    cmp.setBackground(VCONimbusStyle.TABLE_SELECTION_BACKGROUND);
	    }
		else
		{
			cmp.setOpaque(false);
		}
		return cmp;
	}
	
	public Object getCellEditorValue()
	{
		return parameterEditor.getEditorValue();
	}

	/**
	 * Decide when to start cell editing.
	 * For mouse events, the click count defined by the editor is required.
	 * Any other event starts the edition.
	 */
	public boolean isCellEditable(EventObject anEvent)
	{
		// Mouse events must reach the editor's click count, which is 1 for ParameterEditor, so any
		// click starts editing; keys and other events start it directly.
		if (anEvent instanceof MouseEvent)
		{
			Editor view = parameterEditor;
      		return (((MouseEvent)anEvent).getClickCount() >= view.clickCount());
		}
	    return true;
	}
	
	public boolean stopCellEditing()
	{
		if(parameterEditor!= null)
			parameterEditor.endEdition();
		// endEdition runs before the superclass notifies listeners that editing stopped.
		return super.stopCellEditing();
	}
	
	public void actionPerformed(ActionEvent e) {
		stopCellEditing();
	}
	
	public String getResourceString(String key)
	{
		// Returns the key itself, untranslated.
		return key;
	}
}

/*
 * Renders and edits TypeQualifierValue table cells through one lazily created
 * TypeQualifierValueEditor, shared by the renderer and the editor. Both paths pass in the
 * delegate's factory when the editor is a FactoryEditor and the delegate asks for it. They then
 * load the qualifier's allowed values and the OGNL map, and set the value against the edited
 * element's presentation type. Editing stops when that editor fires an action, and
 * getCellEditorValue reads the result back from the same shared editor.
 */
package ch.dunes.gui.presentation.editor;

import ch.dunes.gui.editor.FactoryEditor;
import ch.dunes.gui.editor.TypeQualifierValueEditor;
import ch.dunes.model.type.TypeQualifierValue;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * Cell editor for the TypeQualifierModel contained in PresentationElement qualifiers field
 * A TypeQualifierCellEditor is used to show/change TypeQualifier value.
 * 
 * This class delegates to a Delegate that gives the necessary pieces of information for rendering or editing
 * TypeQualifierValues
 */
public class PresentationQualifiersCellEditor extends AbstractCellEditor implements TableCellEditor, TableCellRenderer,
		ActionListener {
	private static final long serialVersionUID = 1L;

	/**
	 * A JComponent used to render and edit the TypeQualifierValue.
	 */
	private TypeQualifierValueEditor tqvEditor;

	/** A delegate that provides the factory, OGNL map and editing state */
	private PresentationQualifiersCellDelegate cellDelegate;

	/**
	 * Constructor
	 * 
	 * @param d
	 *            A PresentationQualifiersCellDelegate
	 */
	public PresentationQualifiersCellEditor(PresentationQualifiersCellDelegate d) {
		super();
		// Rejected here so that later delegate calls can assume a delegate is present.
		if (d == null)
			throw new NullPointerException("delegate is null");
		cellDelegate = d;
	}

	/**
	 * Returns the Component used to edit a TypeQualifierValue
	 */
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
    {
        TypeQualifierValue tqv = (TypeQualifierValue) value;

        TypeQualifierValueEditor currentEditor = getTypeQualifierValueEditor();

        if (currentEditor instanceof FactoryEditor && cellDelegate.useFactory())
        {
            currentEditor.setFactory(cellDelegate.getFactory());
        }

        // The list stays null when the qualifier defines no editor values.
        TypeQualifierValue[] values = tqv.getTypeQualifier().getEditorQualifierValues();
        List<TypeQualifierValue> listValues = (values != null) ? Arrays.asList(values) : null;
        currentEditor.setupEditor(listValues, getOgnlMap());
        try
        {
            // A value that does not fit the presentation type throws ClassCastException; the stack
            // trace is printed and the editor is cleared instead.
            currentEditor.setEditorValue(tqv, cellDelegate.getEditingPresentationElement().getPresentationType());
        }
        catch (ClassCastException e)
        {
            e.printStackTrace();
            currentEditor.setEditorValue(null, cellDelegate.getEditingPresentationElement().getPresentationType());
        }        
        // While editing, the component is always requested in edit and selected state; only the
        // delegate's editable flag varies.
        return currentEditor.getComponent(true, true, cellDelegate.isEditable());
    }

    /**
     * Returns the Component used to render a TypeQualifierValue
     */
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
    {
        TypeQualifierValue tqv = (TypeQualifierValue) value;
        // A null cell value gets no renderer component.
        if (tqv == null)
        {
            return null;
        }

        TypeQualifierValueEditor currentEditor = getTypeQualifierValueEditor();

        if (currentEditor instanceof FactoryEditor && cellDelegate.useFactory())
        {
            currentEditor.setFactory(cellDelegate.getFactory());
        }

        // Unlike the editor path, a value with no type qualifier is tolerated here and gets no
        // list.
        TypeQualifierValue[] values = (tqv.getTypeQualifier() != null) ? tqv.getTypeQualifier().getEditorQualifierValues() : null;
        List<TypeQualifierValue> listValues = (values != null) ? Arrays.asList(values) : null;
        currentEditor.setupEditor(listValues, getOgnlMap());
        try
        {
            currentEditor.setEditorValue(tqv, cellDelegate.getEditingPresentationElement().getPresentationType());
        }
        catch (ClassCastException e)
        {
            e.printStackTrace();
            currentEditor.setEditorValue(null, cellDelegate.getEditingPresentationElement().getPresentationType());
        }
        // The edit flag comes from the table, through isTableEditable, which subclasses can
        // override.
        boolean edit = isTableEditable(table, row, column);
        return currentEditor.getComponent(edit, isSelected, cellDelegate.isEditable());
    }

	protected boolean isTableEditable(JTable table, int row, int column) {
		return table.isCellEditable(row, column);
	}

	/**
	 * Returns the modified TypeQualifierValue
	 */
	public Object getCellEditorValue() {
		return getTypeQualifierValueEditor().getEditorValue();
	}

	public boolean isCellEditable(EventObject anEvent) {
		if (anEvent instanceof MouseEvent) {
			JTable t = (JTable) anEvent.getSource();
			// Column 1 of the model at the row under the pointer must hold the TypeQualifierValue.
			int row = t.rowAtPoint(((MouseEvent) anEvent).getPoint()); // select row currently under mouse pointer
			TypeQualifierValue tqv = (TypeQualifierValue) t.getModel().getValueAt(row, 1);
			if (tqv.getTypeQualifier() != null) {
				// For values with a qualifier, editing starts only once the click count reaches
				// the editor's clickCount. Other events, and values without a qualifier, start
				// editing at once.
				return ((MouseEvent) anEvent).getClickCount() >= getTypeQualifierValueEditor().clickCount();
			}
		}
		return true;
	}

	public boolean stopCellEditing() {
		// The editor's edit is ended before the editingStopped listeners run, since those
		// listeners read getCellEditorValue.
		getTypeQualifierValueEditor().endEdition();
		return super.stopCellEditing();
	}

	protected TypeQualifierValueEditor getTypeQualifierValueEditor() {
		// Created on first use; any action the editor fires stops cell editing.
		if (tqvEditor == null) {
			tqvEditor = new TypeQualifierValueEditor();
			tqvEditor.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					stopCellEditing();
				}
			});
		}
		return tqvEditor;
	}

	/**
	 * ActionListener interface
	 */
	public void actionPerformed(ActionEvent e) {
		stopCellEditing();
	}

	/**
	 * Returns the key unchanged.
	 */
	public String getResourceString(String key) {
		return key;
	}

	private Map<String, ?> getOgnlMap() {
		if (cellDelegate == null)
			return null;

		return cellDelegate.getOgnlMap();
	}
}

package ch.dunes.gui.visualbinding.attribute;

import ch.dunes.gui.visualbinding.editor.InBindingVariableTableModel;

/**
 * The workflow attributes an item's inputs can be bound to.
 */
public class InAttributeTableModel extends InBindingVariableTableModel {
	/**
	 * The class adds no behavior to the binding variable model.
	 */
	private static final long serialVersionUID = 1L;
}

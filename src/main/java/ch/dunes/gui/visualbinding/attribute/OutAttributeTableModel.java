package ch.dunes.gui.visualbinding.attribute;

import ch.dunes.gui.visualbinding.editor.OutBindingVariableTableModel;
import ch.dunes.gui.visualbinding.editor.VisualTableModelListener;
import ch.dunes.model.Attribute;

/**
 * The workflow attributes an item's outputs can be bound to.
 */
public class OutAttributeTableModel extends OutBindingVariableTableModel {
	private static final long serialVersionUID = 1L;

	/**
	 * Tells the listeners that the user created the attribute here.
	 */
	public void fireAttributeAdded(Attribute attribute) {
		// Only listeners registered under VisualTableModelListener are told; other listeners in
		// the list are skipped.
		for (VisualTableModelListener listener : listenerList.getListeners(VisualTableModelListener.class)) {
			listener.addOutAttribute(this, attribute);
		}
	}
}

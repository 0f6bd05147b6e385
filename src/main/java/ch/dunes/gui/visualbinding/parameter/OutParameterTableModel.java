package ch.dunes.gui.visualbinding.parameter;

import ch.dunes.gui.visualbinding.editor.OutBindingVariableTableModel;
import ch.dunes.gui.visualbinding.editor.VisualTableModelListener;
import ch.dunes.model.dunes.ScriptModuleParameter;

/**
 * The workflow output parameters an item's outputs can be bound to.
 */
public class OutParameterTableModel extends OutBindingVariableTableModel {
	private static final long serialVersionUID = 1L;

	/**
	 * Tells the listeners that the user created the parameter here.
	 */
	public void fireParameterAdded(ScriptModuleParameter parameter) {
		// Each listener gets this model along with the parameter, so one listener can serve
		// several models.
		for (VisualTableModelListener listener : listenerList.getListeners(VisualTableModelListener.class)) {
			listener.addOutParameter(this, parameter);
		}
	}
}

/*
 * Callbacks for an item added to one of six visual table models, each passing the receiving model
 * and the new item. Attributes, script-module parameters and binding elements each have an in and
 * an out variant. A last, argument-free call reports that the in and out bindings changed.
 */
package ch.dunes.gui.visualbinding.editor;

import ch.dunes.gui.visualbinding.attribute.InAttributeTableModel;
import ch.dunes.gui.visualbinding.attribute.OutAttributeTableModel;
import ch.dunes.gui.visualbinding.bindings.InBindingTableModel;
import ch.dunes.gui.visualbinding.bindings.OutBindingTableModel;
import ch.dunes.gui.visualbinding.parameter.InParameterTableModel;
import ch.dunes.gui.visualbinding.parameter.OutParameterTableModel;
import ch.dunes.model.Attribute;
import ch.dunes.model.dunes.ScriptModuleParameter;
import ch.dunes.model.workflow.BindingElement;

import java.util.EventListener;

public interface VisualTableModelListener extends EventListener {
	public void addInAttribute(InAttributeTableModel table, Attribute att);

	public void addOutAttribute(OutAttributeTableModel table, Attribute att);

	public void addInParameter(InParameterTableModel table, ScriptModuleParameter att);

	public void addOutParameter(OutParameterTableModel table, ScriptModuleParameter att);

	public void addInBinding(InBindingTableModel table, BindingElement att);

	public void addOutBinding(OutBindingTableModel table, BindingElement att);

	public void updatedInOutBinding();
}

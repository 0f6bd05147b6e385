/*
 * Callback contract through which the condition editor reports attributes and parameters it has
 * just added to the workflow.
 */
package ch.dunes.gui.workflow.editor;

import ch.dunes.model.Attribute;
import ch.dunes.model.dunes.ScriptModuleParameter;

public interface ConditionElementEditorDelegate {
	public void didAddAttribute(ConditionElementEditor editor,  Attribute att);
	public void didAddParameter(ConditionElementEditor editor, ScriptModuleParameter param);
	
}

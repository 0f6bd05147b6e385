/*
 * Callbacks giving display text and new values for delegated arguments, naming delegated types,
 * and handling argument object selection.
 */
package ch.dunes.vso.args.editor;

import ch.dunes.model.dunes.ScriptModuleArgument;

public interface ArgumentsViewEditorDelegate {
	
	public String getDisplayTitleForObject(Object value);
	public Object getNewObject(Object oldValue, String ofType);
	public boolean isDelegateType(String type);

	public boolean canSelectArgumentObject(ScriptModuleArgument arg);
	public void selectArgumentObject(ScriptModuleArgument arg);
	
}

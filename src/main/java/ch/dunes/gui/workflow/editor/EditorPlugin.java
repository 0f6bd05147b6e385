/*
 * Contract for a titled action with an icon, run on a workflow editor panel.
 */
package ch.dunes.gui.workflow.editor;

import javax.swing.Icon;

public interface EditorPlugin {

	public Icon getIcon();
	public String getTitle();
	public boolean execute(WorkflowEditorPanel editor);
}

package ch.dunes.gui.workflow.editor;

/**
 * Callbacks for selecting a linked object and reverting to an element version.
 */
public interface WorkflowEditorPanelDelegate
{
	public boolean selectLinkedObject(WorkflowEditorPanel workflowEditorPanel, Object value);

	public void revertToElementVersion(String value);

}

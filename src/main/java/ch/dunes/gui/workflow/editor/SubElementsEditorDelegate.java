/*
 * Callbacks a SubElementsEditor uses to pick or look up workflows, find the root workflow, list
 * bindings matching a name, refresh itself and parameter references, and open a sub-element's
 * workflow.
 */
package ch.dunes.gui.workflow.editor;

import ch.dunes.model.workflow.Workflow;
import ch.dunes.model.workflow.WorkflowItemSubElement;

public interface SubElementsEditorDelegate
{
	/**
	 * Values for the mode argument of getMatchingBindings.
	 */
	public static final int MODE_INPUT = 0;
	public static final int MODE_OUTPUT = 1;
	
	public Object chooseWorkflow(SubElementsEditor subElementsEditor);

	public Workflow findWorkflow(SubElementsEditor subElementsEditor, WorkflowItemSubElement element);

	public String[] getMatchingBindings(int mode, String bindingName);

	public Workflow getRootWorkflow(SubElementsEditor subElementsEditor);

	public void refresh(SubElementsEditor subElementsEditor);

	public void refreshParameterReferences();

	public void navigateWorkflow(SubElementsEditor subElementsEditor,WorkflowItemSubElement element);
	
}

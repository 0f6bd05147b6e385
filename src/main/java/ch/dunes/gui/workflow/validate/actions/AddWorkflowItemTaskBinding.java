/*
 * Quick fix that adds a named, typed input parameter to a task item through
 * LaunchWorkflowFigureCreatorHelper and then asks for revalidation.
 */
package ch.dunes.gui.workflow.validate.actions;

import ch.dunes.gui.workflow.editor.IWorkflowItemEditorTool;
import ch.dunes.gui.workflow.editor.plugin.LaunchWorkflowFigureCreatorHelper;
import ch.dunes.gui.workflow.validate.QuickFixAction;
import ch.dunes.gui.workflow.validate.QuickFixException;
import ch.dunes.model.workflow.Workflow;
import ch.dunes.model.workflow.WorkflowItem;
import ch.dunes.model.workflow.WorkflowItemTask;

import java.awt.event.ActionEvent;

public class AddWorkflowItemTaskBinding extends QuickFixAction {

	
	private String paramName;
	
	private String paramType;

	public AddWorkflowItemTaskBinding(IWorkflowItemEditorTool editionCallback, Workflow workflow,
			WorkflowItem item, String paramName, String type) {
		
		super("cmd.binding.add", editionCallback, workflow, item);
		
		this.paramName = paramName;
		
		this.paramType = type;
	}
	
	@Override
	public int execute(ActionEvent action) throws QuickFixException {
	
		// The item given to the constructor must be a WorkflowItemTask, otherwise this cast throws
		// ClassCastException. Revalidation is requested without checking what the helper did.
		LaunchWorkflowFigureCreatorHelper.addInputParameter((WorkflowItemTask)getWorkflowItem(), paramName, paramType);
		
		return EXECUTION_RESULT_REVALIDATE;
	}
}

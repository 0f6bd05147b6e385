/*
 * Quick fix that adds an end item after a workflow item. With an editor panel open, it passes a
 * new WorkflowItemEnd to the panel's figure handler to be added next to the item. Without a panel,
 * it inserts the end item into the workflow model and links it from the output chosen at
 * construction. Both paths return EXECUTION_RESULT_REVALIDATE.
 */
package ch.dunes.gui.workflow.validate.actions;

import ch.dunes.gui.workflow.editor.IWorkflowItemEditorTool;
import ch.dunes.gui.workflow.validate.QuickFixAction;
import ch.dunes.gui.workflow.validate.QuickFixException;
import ch.dunes.model.workflow.Workflow;
import ch.dunes.model.workflow.WorkflowItem;
import ch.dunes.model.workflow.WorkflowItemCondition;
import ch.dunes.model.workflow.WorkflowItemEnd;

import java.awt.event.ActionEvent;

public class CreateEndItemAction extends QuickFixAction {

	/**
	 * Output selectors; they are read only on the path without an editor panel.
	 */
	public static final int OUTPUT_NORMAL = 0;
	public static final int OUTPUT_ALTERNATE = 1;
    
	private int output;
	
	public CreateEndItemAction(
		IWorkflowItemEditorTool workflowEditorPanel,
		Workflow workflow, WorkflowItem item, int output) {
		super("cmd.item.create-end", workflowEditorPanel, workflow, item);
		this.output=output;
	}

	/* (non-Javadoc)
	 * @see ch.dunes.gui.workflow.validate.QuickFixAction#execute(java.awt.event.ActionEvent)
	 */
	@Override
	public int execute(ActionEvent e) throws QuickFixException {
		if (getWorkflowEditorPanel() != null) {	
			// The figure handler is given only the item and the new end, so the output field is
			// not consulted here.
			getWorkflowEditorPanel().getFigureActionHandler().addNextTo(getWorkflowItem(), new WorkflowItemEnd());
		} else {
			
	    	WorkflowItemEnd newItem=new WorkflowItemEnd();
	    	// The end item is inserted into the workflow before any item links to it.
	    	getWorkflow().insertWorkflowItem(newItem);
	    	// Any value other than OUTPUT_NORMAL takes the alternate branch, which casts the item
	    	// to WorkflowItemCondition, so the item must be a condition there.
	    	if(output==OUTPUT_NORMAL) {
	    		getWorkflowItem().setOutItem(newItem);
	    	} else {
	    		((WorkflowItemCondition)getWorkflowItem()).setAltOutItem(newItem);
	    	}
		}
		return EXECUTION_RESULT_REVALIDATE;
	}

}

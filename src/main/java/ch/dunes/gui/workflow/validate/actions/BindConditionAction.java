/*
 * Quick fix for condition and decision items that lack a condition element. execute lets the user
 * pick an element in a chooser parented to the focused window, stores it on the item and refreshes
 * the editor tables. Only generic conditions and decision activities are handled. The
 * BindingMapEditorDelegate methods send variable lookup, parameter creation and name checks to
 * WorkflowVariablesHelper and the workflow.
 */
package ch.dunes.gui.workflow.validate.actions;

import ch.dunes.gui.workflow.editor.BindingMapEditor;
import ch.dunes.gui.workflow.editor.BindingMapEditorDelegate;
import ch.dunes.gui.workflow.editor.ConditionElementChooser;
import ch.dunes.gui.workflow.editor.IWorkflowItemEditorTool;
import ch.dunes.gui.workflow.editor.WorkflowVariablesHelper;
import ch.dunes.gui.workflow.validate.QuickFixAction;
import ch.dunes.gui.workflow.validate.QuickFixException;
import ch.dunes.model.Attribute;
import ch.dunes.model.IParameter;
import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.dunes.ScriptModuleParameter;
import ch.dunes.model.workflow.ConditionElement;
import ch.dunes.model.workflow.Workflow;
import ch.dunes.model.workflow.WorkflowItem;
import ch.dunes.model.workflow.WorkflowItemDecisionActivity;
import ch.dunes.model.workflow.WorkflowItemGenericCondition;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.Collection;

import javax.swing.FocusManager;

/**
 * An action that is used to fix those problems of a condition or decision
 * item where the condition element is missing.
 */
public class BindConditionAction extends QuickFixAction implements
		BindingMapEditorDelegate {

	public BindConditionAction(IWorkflowItemEditorTool workflowEditorPanel,
			Workflow workflow, WorkflowItem item) {
		super("cmd.item.condition.bind", workflowEditorPanel, workflow, item);
	}

	@Override
	public int execute(ActionEvent e) throws QuickFixException {
		// Without an editor panel no chooser is shown and EXECUTION_RESULT_NOTHING is returned, so
		// this fix needs the graphical editor.
		if (getWorkflowEditorPanel() != null) {

			Window window = FocusManager.getCurrentManager()
					.getFocusedWindow();

			/*
			 * chain condition
			 */
			if (getWorkflowItem() instanceof WorkflowItemGenericCondition) {
				WorkflowItemGenericCondition genericCondition = (WorkflowItemGenericCondition) getWorkflowItem();

				ConditionElement ce = ConditionElementChooser.chooseElement(
						window, genericCondition);
				// A null choice leaves the item unchanged and falls through to
				// EXECUTION_RESULT_NOTHING.
				if (ce != null) {
					((WorkflowItemGenericCondition) getWorkflowItem())
							.addCondition(ce);
					// generateScript runs after addCondition, so the regeneration sees the newly
					// added element before the tables are refreshed.
					genericCondition.generateScript();
					getWorkflowEditorPanel().refreshTables();
					
					return EXECUTION_RESULT_REVALIDATE;
				}
				
				/*
				 * decision switch
				 */
			} else if (getWorkflowItem() instanceof WorkflowItemDecisionActivity) {
				WorkflowItemDecisionActivity decisionActivity = (WorkflowItemDecisionActivity) getWorkflowItem();

				ConditionElement ce = ConditionElementChooser
						.chooseOutputElement(window, decisionActivity);

				// Here the chosen element is set with setConditionElement instead of being added,
				// and no script is regenerated in this branch.
				if (ce != null) {
					decisionActivity.setConditionElement(ce);
					getWorkflowEditorPanel().refreshTables();
					
					return EXECUTION_RESULT_REVALIDATE;
				}
			}
		}

		
		// Reached when there is no panel, when the item is of another type, or when the chooser
		// returned null.
		return EXECUTION_RESULT_NOTHING;
	}

	public Collection getBindingVariables(boolean isInput, String type) {
		return WorkflowVariablesHelper.fillBindingVariables(getWorkflow(), null, type,
				isInput);
	}

	public void doAddAttribute(BindingMapEditor editor, Attribute att) {
		WorkflowVariablesHelper.addAttributeToWorkflow(getWorkflow(), att);
	}

	public void doAddInputParameter(BindingMapEditor editor,
			ScriptModuleParameter param) {
		WorkflowVariablesHelper.addInputParameterToWorkflow(getWorkflow(),
				param);
	}

	public void doAddOutputParameter(BindingMapEditor editor,
			ScriptModuleParameter param) {
		WorkflowVariablesHelper.addOutputParameterToWrofklow(getWorkflow(),
				param);
	}

	public void didModifyBindings(BindingMapEditor editor) {
		// do nothing;
	}

	public IVSOFactoryClient getFactory(BindingMapEditor editor) {
		// The workflow's factory must be an IVSOFactoryClient, otherwise this cast throws
		// ClassCastException.
		return (IVSOFactoryClient) getWorkflow().getFactory();
	}

	public String getNextVariableName(BindingMapEditor editor, String base) {

		return WorkflowVariablesHelper.getNextVariable(getWorkflow(), base);
	}

	public boolean isElementNameValid(BindingMapEditor editor, String name) {
		// With no workflow any name is accepted; otherwise checkDuplicateParameterName decides,
		// with null as its first argument. Null or empty names are not rejected beforehand.
		if (getWorkflow() != null) {
			return getWorkflow().checkDuplicateParameterName(null, name);
		}

		return true;
	}

	public void doUpdateParameter(BindingMapEditor editor, IParameter param) {
		WorkflowVariablesHelper.updateWorkflowParameter(getWorkflow(), param);
	}
}

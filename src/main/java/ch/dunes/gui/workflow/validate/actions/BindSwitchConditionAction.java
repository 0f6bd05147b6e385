package ch.dunes.gui.workflow.validate.actions;

import ch.dunes.gui.workflow.editor.ConditionElementChooser;
import ch.dunes.gui.workflow.editor.IWorkflowItemEditorTool;
import ch.dunes.gui.workflow.validate.QuickFixAction;
import ch.dunes.gui.workflow.validate.QuickFixException;
import ch.dunes.model.workflow.ConditionElement;
import ch.dunes.model.workflow.Workflow;
import ch.dunes.model.workflow.WorkflowItemSwitch;

import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.FocusManager;

/**
 * An action that is used to fix those problems of a switch like decision item
 * where the step item element is missing.
 */
public class BindSwitchConditionAction extends QuickFixAction {
	/**
	 * The switch entry whose step is to be chosen. The chooser may update it in place.
	 */
	private ConditionElement condition;

	public BindSwitchConditionAction(IWorkflowItemEditorTool workflowEditorPanel,
			Workflow workflow, WorkflowItemSwitch item, ConditionElement cond) {
		super("cmd.switch.condition.bind", workflowEditorPanel, workflow, item);

		this.condition = cond;
	}

	@Override
	public int execute(ActionEvent action) throws QuickFixException {
		// A missing editor panel is allowed; the tables are only refreshed when a
		// panel is present.
		Window window = FocusManager.getCurrentManager()
				.getFocusedWindow();

		ConditionElement ce = ConditionElementChooser.chooseSwitchElement(window,
				(WorkflowItemSwitch) getWorkflowItem(), condition);

		if (ce != null) {
			((WorkflowItemSwitch)getWorkflowItem()).generateScript();

			if (getWorkflowEditorPanel() != null) {
				getWorkflowEditorPanel().refreshTables();
			}
			
			return EXECUTION_RESULT_REVALIDATE;
			
		} else {
			return EXECUTION_RESULT_NOTHING;
		}
	}
}

/*
 * Swing row that shows a localized "by default go to" label and a link button for choosing the
 * item a switch goes to when no case matches. The button runs a SelectSwitchNextItemAction, which
 * needs the condition element, switch and workflow from setCurrentElement before the link is
 * clicked. The action writes the choice into that condition element, so endEdition just returns
 * it.
 */
package ch.dunes.gui.workflow.editor.expression;

import ch.dunes.gui.UIUtils;
import ch.dunes.model.workflow.ConditionElement;
import ch.dunes.model.workflow.Workflow;
import ch.dunes.model.workflow.WorkflowItemSwitch;
import ch.dunes.util.Localizator;

import java.awt.FlowLayout;
import java.beans.PropertyChangeListener;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class DefaultCaseEditor extends JPanel {

	private static final long serialVersionUID = 1L;

	/**
	 * Strings are loaded from the SwitchCaseEditor bundle, shared with that editor and with the
	 * action.
	 */
	private static final Localizator LOCALIZATOR = new Localizator(
			SwitchCaseEditor.class.getClassLoader(),
			"ch/dunes/gui/workflow/editor/expression/SwitchCaseEditor");

	private ConditionElement conditionElement;

	private SelectSwitchNextItemAction selectNextItemAction = new SelectSwitchNextItemAction();

	public DefaultCaseEditor() {
		setLayout(new FlowLayout(FlowLayout.LEADING, 5, 0));
		setOpaque(false);

		initialize();
	}

	private void initialize() {
		add(new JLabel(LOCALIZATOR.getResourceString("BY_DEFAULT_GO_TO"))); //$NON-NLS-1$
		// Placeholder caption until setCurrentElement resolves the real target.
		selectNextItemAction.setText(LOCALIZATOR.getResourceString("NOT_SET")); //$NON-NLS-1$
		selectNextItemAction.setDescription(LOCALIZATOR
				.getResourceString("NEXT_ITEM_DIALOG_DESCRIPTION")); //$NON-NLS-1$

		add(UIUtils.createLinkButton(selectNextItemAction));
	}

	public void setCurrentElement(WorkflowItemSwitch editedSwitch,
			ConditionElement conditionElement, Workflow workflow) {

		this.conditionElement = conditionElement;

		// The action edits this same instance in place when the user picks an item.
		selectNextItemAction.setConditionElement(this.conditionElement);
		selectNextItemAction.setEditedSwitch(editedSwitch);
		selectNextItemAction.setWorkflow(workflow);
		// Turns the stored label into an "name: display name" caption, or the NOT_SET text when
		// the label is empty or matches no item.
		selectNextItemAction.updateText(conditionElement.getConditionLabel(),
				workflow);
	}

	/**
	 * Returns the instance given to setCurrentElement, or null if none was given yet.
	 */
	public ConditionElement endEdition() {
		return this.conditionElement;
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		// The action is disabled too, so the link cannot open the chooser while the row is
		// disabled.
		selectNextItemAction.setEnabled(enabled);
	}

	/**
	 * The listener receives only "conditionLabel" changes, fired after a chooser selection.
	 */
	public void addLinkChangeListener(PropertyChangeListener listener) {
		selectNextItemAction.addLinkChangeListener(listener);
	}

}

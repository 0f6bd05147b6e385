/*
 * One case row of a switch editor: an "if" label, a condition editor, a "then go to" label and a
 * link button that picks the target item. setCurrentElement loads the condition into the embedded
 * editor and gives the action the element, switch and workflow. The user edits the condition in
 * the editor while the action changes the label on the original element. endEdition merges the two
 * and returns the original element.
 */
package ch.dunes.gui.workflow.editor.expression;

import ch.dunes.gui.UIUtils;
import ch.dunes.gui.workflow.editor.ConditionElementEditor;
import ch.dunes.gui.workflow.editor.ConditionElementEditorDelegate;
import ch.dunes.model.Attribute;
import ch.dunes.model.dunes.ScriptModuleParameter;
import ch.dunes.model.workflow.ConditionElement;
import ch.dunes.model.workflow.Workflow;
import ch.dunes.model.workflow.WorkflowItemSwitch;
import ch.dunes.util.Localizator;

import java.awt.FlowLayout;
import java.beans.PropertyChangeListener;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class SwitchCaseEditor extends JPanel {

	private static final long serialVersionUID = 1L;

	private static final Localizator LOCALIZATOR = new Localizator(
			SwitchCaseEditor.class.getClassLoader(),
			"ch/dunes/gui/workflow/editor/expression/SwitchCaseEditor");

	private ConditionElementEditor conditionElementEditor;

	private ConditionElement conditionElement;

	private SelectSwitchNextItemAction selectNextItemAction = new SelectSwitchNextItemAction();

	/**
	 * Outer delegate, may be null; set through setConditionElementEditorDelegate.
	 */
	private ConditionElementEditorDelegate conditionEditorDelegate;

	public SwitchCaseEditor() {
		setLayout(new FlowLayout(FlowLayout.LEADING, 5, 0));
		setOpaque(false);

		initialize();
	}

	private void initialize() {
		add(new JLabel(LOCALIZATOR.getResourceString("IF"))); //$NON-NLS-1$
		conditionElementEditor = new ConditionElementEditor();
		conditionElementEditor.setTypeLabelVisible(false);
		// Installed once; it forwards to whatever outer delegate is set when the event occurs and
		// does nothing while none is set.
		conditionElementEditor.setDelegate(new ConditionElementEditorDelegate() {

			@Override
			public void didAddParameter(ConditionElementEditor editor,
					ScriptModuleParameter param) {
				if (conditionEditorDelegate != null) {
					conditionEditorDelegate.didAddParameter(editor, param);
				}
			}

			@Override
			public void didAddAttribute(ConditionElementEditor editor,
					Attribute att) {
				if (conditionEditorDelegate != null) {
					conditionEditorDelegate.didAddAttribute(editor, att);
				}
			}

		});
		add(conditionElementEditor);
		add(new JLabel(LOCALIZATOR.getResourceString("THEN_GO_TO"))); //$NON-NLS-1$
		selectNextItemAction.setText(LOCALIZATOR.getResourceString("NOT_SET")); //$NON-NLS-1$
		selectNextItemAction.setDescription(LOCALIZATOR
				.getResourceString("NEXT_ITEM_DIALOG_DESCRIPTION")); //$NON-NLS-1$

		add(UIUtils.createLinkButton(selectNextItemAction));
	}

	public void addLinkChangeListener(PropertyChangeListener listener) {
		selectNextItemAction.addLinkChangeListener(listener);
	}

	public void setCurrentElement(WorkflowItemSwitch editedSwitch,
			ConditionElement conditionElement, Workflow workflow) {
		// Must precede endEdition, which reads the editor's current element.
		conditionElementEditor.setCurrentElement(editedSwitch, conditionElement);

		this.conditionElement = conditionElement;

		selectNextItemAction.setConditionElement(this.conditionElement);
		selectNextItemAction.setEditedSwitch(editedSwitch);
		selectNextItemAction.setWorkflow(workflow);
		selectNextItemAction.updateText(conditionElement.getConditionLabel(),
				workflow);
	}

	public void setConditionElementEditorDelegate(
			ConditionElementEditorDelegate condtionEditorDelegate) {
		this.conditionEditorDelegate = condtionEditorDelegate;
	}

	public ConditionElement endEdition() {
		// The target chosen through the link is held on conditionElement, so it is copied onto the
		// editor's element before apply merges that element back.
		ConditionElement editorComp = conditionElementEditor
				.getCurrentElement();
		editorComp.setConditionLabel(conditionElement.getConditionLabel());
		conditionElement.apply(editorComp);
		// Returns the same instance passed to setCurrentElement.
		return conditionElement;
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		selectNextItemAction.setEnabled(enabled);
		// Disabling also makes the embedded condition editor read-only.
		conditionElementEditor.setEditable(enabled);
	}

	public void setNextItemSelectionEnabled(boolean isEnabled) {
		// Toggles only the link; a later setEnabled call overrides this.
		selectNextItemAction.setEnabled(isEnabled);
	}

}

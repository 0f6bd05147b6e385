/*
 * Edits the outgoing cases of a switch item in a workflow, showing ordinary cases as an editable
 * list at the top and the default case below it. Both editors report link changes through
 * property-change listeners, and each listener removes the old outgoing edge and adds the new one
 * through the edition callback's figure action handler. Callers must call setEditedItemData and
 * setEditionCallback before any editing, because the item controller and the link handlers use the
 * switch item, the workflow and the callback without null checks. setItems fills the editors from
 * the switch's conditions, and getItems collects them back with the default case last.
 */
package ch.dunes.gui.workflow.editor.expression;

import ch.dunes.gui.workflow.editor.ConditionElementEditor;
import ch.dunes.gui.workflow.editor.ConditionElementEditorDelegate;
import ch.dunes.gui.workflow.editor.IWorkflowItemEditorTool;
import ch.dunes.model.Attribute;
import ch.dunes.model.dunes.ScriptModuleParameter;
import ch.dunes.model.workflow.ConditionElement;
import ch.dunes.model.workflow.Workflow;
import ch.dunes.model.workflow.WorkflowItem;
import ch.dunes.model.workflow.WorkflowItemEnd;
import ch.dunes.model.workflow.WorkflowItemSwitch;
import ch.dunes.util.StringUtil;

import java.awt.BorderLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class SwitchExpressionEditor extends JPanel {

	public static String EVENT_WORKFLOW_ITEM_CREATED = "WorkflowItemCreatedEvent";

	private static final long serialVersionUID = 1L;

	private EditableListComponent<ConditionElement> genericConditionsEditor;

	private DefaultCaseEditor defaultCaseEditor;

	private WorkflowItemSwitch switchItem;
	
	private Workflow workflow;
	
	private IWorkflowItemEditorTool editionCallback;

	/**
	 * Any parameter or attribute added from a case editor triggers a table refresh. It is skipped
	 * while no edition callback has been set.
	 */
	private ConditionElementEditorDelegate conditionElementEditorDelegate = new ConditionElementEditorDelegate() {
		
		@Override
		public void didAddParameter(ConditionElementEditor editor, ScriptModuleParameter attributeName) {
			if (editionCallback != null) {
				editionCallback.refreshTables();
			}
		}

		@Override
		public void didAddAttribute(ConditionElementEditor editor, Attribute attributeName) {
			if (editionCallback != null) {
				editionCallback.refreshTables();
			}
		}

	};

	/**
	 * initialize must run before the add calls, because both child editors are null until it
	 * creates them.
	 */
	public SwitchExpressionEditor() {
		this.setLayout(new BorderLayout());
		this.setOpaque(false);
		this.initialize();
		this.add(genericConditionsEditor, BorderLayout.NORTH);
		this.add(defaultCaseEditor, BorderLayout.CENTER);
	}

	private void initialize() {
		genericConditionsEditor = new EditableListComponent<ConditionElement>(new EditableListComponent.ItemController<ConditionElement>() {

			@Override
			public ConditionElement endEdition(JComponent itemEditor) {
				return ((SwitchCaseEditor) itemEditor).endEdition();
			}

			@Override
			public ConditionElement createNewItem() {
				// Pending edits are committed first so that no edit is lost. A new End item is
				// then added next to the switch, and the new condition is read back as the
				// switch's last one. This relies on addNextTo appending exactly one condition to
				// the switch.
				endAllEditions();
				
				editionCallback.getFigureActionHandler().addNextTo(switchItem, new WorkflowItemEnd(), true);
								
				return switchItem.getConditions().get(switchItem.getConditions().size() - 1);
			}

			@Override
			public JComponent createItemEditor(ConditionElement condition) {
				SwitchCaseEditor newField = new SwitchCaseEditor();
				newField.setCurrentElement(switchItem, condition, workflow);
				// The event's source is the selection action that holds the condition, and its old
				// and new values are item names. Disconnecting the old name before connecting the
				// new one means the condition ends up with a single outgoing edge.
				newField.addLinkChangeListener(new PropertyChangeListener() {
					@Override
					public void propertyChange(PropertyChangeEvent evt) {
						endAllEditions();
						ConditionElement cond = ((SelectSwitchNextItemAction) evt.getSource()).getConditionElement();
						disconnectItem(cond, (String) evt.getOldValue());
						connectItem(cond, (String) evt.getNewValue());
					}
				});
				newField.setConditionElementEditorDelegate(conditionElementEditorDelegate);
				return newField;
			}

			@Override
			public void updateItemEditor(ConditionElement item, JComponent editor) {
				((SwitchCaseEditor) editor).setCurrentElement(switchItem, item, workflow);
			}

			@Override
			public void deleteItem(ConditionElement item) {
				// The condition's own label serves as the old item name, so its edge is removed
				// through the same path used when a link is changed.
				endAllEditions();
				switchItem.removeCondition(item);
				disconnectItem(item, item.getConditionLabel());
			}
		});
		
		defaultCaseEditor = new DefaultCaseEditor();
		defaultCaseEditor.addLinkChangeListener(new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				endAllEditions();
				ConditionElement cond = ((SelectSwitchNextItemAction) evt.getSource()).getConditionElement();
				disconnectItem(cond, (String) evt.getOldValue());
				connectItem(cond, (String) evt.getNewValue());
			}
		});
	}
	
	/**
	 * Each structural change calls this first, so edits still open in either editor are written
	 * back before the model changes.
	 */
	private void endAllEditions() {
		genericConditionsEditor.endEdition();
		defaultCaseEditor.endEdition();
	}
	
	private void connectItem(ConditionElement cond, String item) {
		// The name is resolved within the current workflow. If no item has that name, no edge is
		// added.
		WorkflowItem toConnect = workflow.findItemWithName(item);
		if (toConnect != null) {
			editionCallback.getFigureActionHandler().addOutEdgeWithId(switchItem, toConnect, cond.getId());
		}
	}
	
	private void disconnectItem(ConditionElement element, String oldItem) {
		if (StringUtil.hasText(oldItem)) {
			// The label is cleared before the edge goes if it still names the unlinked item, so
			// the condition no longer names it.
			if (oldItem.equals(element.getConditionLabel())) {
				element.setConditionLabel("");
			}
			editionCallback.getFigureActionHandler().removeOutEdgeById(switchItem, element.getId());
		} else {
			// When there was no previous target, nothing needs removing, so the editors are
			// reloaded from the switch's current conditions instead.
			setEditedItemData(workflow, switchItem);
			setItems(switchItem.getConditions());
		}
	}
	
	public void setEditable(boolean editable) {
		genericConditionsEditor.setEditable(editable);
		defaultCaseEditor.setEnabled(editable);
	}

	public void setEditedItemData(Workflow workflow, WorkflowItemSwitch switchItem) {
		this.workflow = workflow;
		this.switchItem = switchItem;
	}
	
	public void setEditionCallback(IWorkflowItemEditorTool editionCallback) {
		this.editionCallback = editionCallback;
	}

	public void setItems(Collection<ConditionElement> conditions) {
		ArrayList<ConditionElement> genericConditions = new ArrayList<ConditionElement>();
		for (ConditionElement el : conditions) {
			// TODO: avoid using magic numbers
			if (el.getComparator() != null && el.getComparator().equals("6")) {
				defaultCaseEditor.setCurrentElement(switchItem, el, workflow);
			} else {
				genericConditions.add(el);
			}
		}		
		genericConditionsEditor.setItems(genericConditions);
	}

	/**
	 * The default case is appended after the list's items, so a switch with two ordinary cases
	 * returns three elements and the default is at index 2.
	 */
	public List<ConditionElement> getItems() {
		List<ConditionElement> genericConditions = genericConditionsEditor.getItems();
		genericConditions.add(defaultCaseEditor.endEdition());
		return genericConditions;
	}

}

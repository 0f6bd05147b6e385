/*
 * Action that lets the user pick the workflow item a switch case leads to. When performed, it
 * lists every workflow item except the edited switch in a chooser, preselects the current target,
 * and writes the chosen item's name into the condition element's label. A "conditionLabel"
 * property change then goes to listeners registered with addLinkChangeListener.
 * setConditionElement, setWorkflow and setEditedSwitch must all be called before the action runs.
 * updateText builds the caption shown on the link.
 */
package ch.dunes.gui.workflow.editor.expression;

import ch.dunes.gui.UIUtils;
import ch.dunes.gui.workflow.editor.WorkflowItemListPanel;
import ch.dunes.model.workflow.ConditionElement;
import ch.dunes.model.workflow.Workflow;
import ch.dunes.model.workflow.WorkflowItem;
import ch.dunes.model.workflow.WorkflowItemSwitch;
import ch.dunes.util.Localizator;
import ch.dunes.util.StringUtil;
import ch.dunes.vso.chooser.GenericChooser;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeListenerProxy;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractAction;

public final class SelectSwitchNextItemAction extends AbstractAction {

	/**
	 * Display names longer than this are cut to 37 characters plus "...".
	 */
	private static final int MAX_DISPLAY_NAME_LENGHT = 40;

	private static final long serialVersionUID = 1L;

	private static final Localizator LOCALIZATOR = new Localizator(
			SwitchCaseEditor.class.getClassLoader(),
			"ch/dunes/gui/workflow/editor/expression/SwitchCaseEditor");

	private ConditionElement conditionElement;

	private Workflow workflow;

	private WorkflowItemSwitch editedSwitch;

	/**
	 * Text passed to the chooser dialog.
	 */
	private String description;

	public void setConditionElement(ConditionElement element) {
		this.conditionElement = element;
	}

	public ConditionElement getConditionElement() {
		return conditionElement;
	}

	public void setWorkflow(Workflow workflow) {
		this.workflow = workflow;
	}

	public void setEditedSwitch(WorkflowItemSwitch editedSwitch) {
		this.editedSwitch = editedSwitch;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void actionPerformed(ActionEvent e) {
		final GenericChooser chooser = new GenericChooser(
				new WorkflowItemListPanel(), false, description);
		Collection<WorkflowItem> availableItems = getAvailableNextItems();
		chooser.getListPanel().setElements(availableItems);
		for (WorkflowItem item : availableItems) {
			// Preselection compares item names with the current label; if none matches, nothing is
			// preselected.
			if (item.getName().equals(conditionElement.getConditionLabel())) {
				chooser.getListPanel().setSelectedElement(item);
				break;
			}
		}

		Collection<WorkflowItem> result = chooser.show(UIUtils
				.getFocusedWindow());

		// A null result leaves the label as it was and fires no event.
		if (result != null) {

			Iterator<WorkflowItem> itemsIter = result.iterator();
			String oldValue = conditionElement.getConditionLabel();

			// Only the first chosen item is used; an empty result clears the label to "".
			if (itemsIter.hasNext()) {
				conditionElement.setConditionLabel(itemsIter.next().getName());
			} else {
				conditionElement.setConditionLabel("");
			}

			// AbstractAction skips the event when old and new labels are equal and both non-null,
			// so choosing the same item again notifies nobody.
			firePropertyChange("conditionLabel", oldValue, conditionElement
					.getConditionLabel());
		}

	}

	private Collection<WorkflowItem> getAvailableNextItems() {

		List<WorkflowItem> availableItems = new ArrayList<WorkflowItem>();
		List<WorkflowItem> allItems = workflow.getWorkflowItems();

		for (WorkflowItem item : allItems) {
			// Exclusion goes by name, so a switch cannot be its own next item.
			if (editedSwitch.getName().equals(item.getName())) {
				continue;
			}
			availableItems.add(item);
		}
		return availableItems;
	}

	public void setText(String text) {
		// NAME is the caption shown by components bound to this action.
		putValue(NAME, text);
	}

	/**
	 * Uses the workflow argument, not the stored field. For example, label "item3" with a
	 * 50-character display name gives "item3: " followed by the first 37 characters and "...".
	 */
	public void updateText(String itemName, Workflow workflow) {
		String text = LOCALIZATOR.getResourceString("NOT_SET");

		if (StringUtil.hasText(itemName)) {
			WorkflowItem item = workflow.findItemWithName(itemName);

			if (item != null) {

				// an item without display name (an end item) shows its name
				String displayName = item.getDisplayName() != null ? item.getDisplayName() : item.getName();
				if (displayName.length() > MAX_DISPLAY_NAME_LENGHT) {
					displayName = displayName.substring(0,
							MAX_DISPLAY_NAME_LENGHT - 3)
							+ "...";
				}

				text = itemName + ": " + displayName;
			}
		}
		setText(text);
	}

	public void addLinkChangeListener(PropertyChangeListener listener) {
		// The proxy makes the support register the listener for "conditionLabel" only, so NAME or
		// enabled changes never reach it.
		super.addPropertyChangeListener(new PropertyChangeListenerProxy(
				"conditionLabel", listener));
	}
}

/*
 * Keeps the workflows an item runs side by side and keeps each of them attached to the item's
 * workflow. Adding one, replacing the list and moving the item all pass the item's workflow on to
 * every element. Cloning copies each element, so the copy owns its own list.
 */
package ch.dunes.model.workflow;

import java.util.Collection;
import java.util.List;
import java.util.Vector;

/**
 * An item that runs several workflows (its sub elements) in parallel and goes on when all have
 * ended.
 */
public class WorkflowItemSubElements extends WorkflowItem {

	private static final long serialVersionUID = 1L;

	private Vector<WorkflowItemSubElement> wfItemSubElements = new Vector<WorkflowItemSubElement>();

	public List<WorkflowItemSubElement> getWfItemSubElements() {
		return wfItemSubElements;
	}

	public void setWfItemSubElements(Collection<? extends WorkflowItemSubElement> elements) {
		wfItemSubElements = elements == null ? new Vector<WorkflowItemSubElement>()
				: new Vector<WorkflowItemSubElement>(elements);
		for (WorkflowItemSubElement element : wfItemSubElements) {
			element.setWorkflow(getWorkflow());
		}
	}

	public void addWfItemSubElement(WorkflowItemSubElement element) {
		element.setWorkflow(getWorkflow());
		wfItemSubElements.add(element);
	}

	/**
	 * The sub elements follow the item into its workflow.
	 */
	@Override
	public void setWorkflow(Workflow workflow) {
		super.setWorkflow(workflow);
		// This check covers a call made while the field is still unset, such as one from a
		// superclass constructor, which runs before this class's field initializers.
		if (wfItemSubElements != null) {
			for (WorkflowItemSubElement element : wfItemSubElements) {
				element.setWorkflow(workflow);
			}
		}
	}

	@Override
	public Object clone() {
		WorkflowItemSubElements copy = (WorkflowItemSubElements) super.clone();
		// A fresh list of cloned elements keeps edits to the copy from reaching the original's
		// elements.
		copy.wfItemSubElements = new Vector<WorkflowItemSubElement>();
		for (WorkflowItemSubElement element : wfItemSubElements) {
			copy.wfItemSubElements.add((WorkflowItemSubElement) element.clone());
		}
		return copy;
	}
}

package ch.dunes.model.workflow;

import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.dunes.DunesObject;

/**
 * A decision taken by running a workflow (or an action) and testing one of its outputs with the
 * condition element.
 */
public class WorkflowItemDecisionActivity extends WorkflowItemCondition {

	private static final long serialVersionUID = 1L;

	private ReferenceElement<?> referenceElement;
	private ConditionElement conditionElement;

	public ReferenceElement<?> getReferenceElement() {
		return referenceElement;
	}

	public void setReferenceElement(ReferenceElement<?> referenceElement) {
		this.referenceElement = referenceElement;
	}

	public ConditionElement getConditionElement() {
		return conditionElement;
	}

	public void setConditionElement(ConditionElement conditionElement) {
		this.conditionElement = conditionElement;
	}

	/**
	 * The workflow or action run by the decision; null when none is set or it cannot be found.
	 */
	public DunesObject lookupReferenceElement(IVSOFactoryClient factory) {
		if (referenceElement == null) {
			return null;
		}
		// The referenced element must be a DunesObject, or this cast throws ClassCastException.
		return (DunesObject) referenceElement.getReferencedElement(factory);
	}

	@Override
	public Object clone() {
		// The reference element stays shared with the original; only the condition element is
		// copied.
		WorkflowItemDecisionActivity copy = (WorkflowItemDecisionActivity) super.clone();
		// A missing condition stays null in the copy.
		if (conditionElement != null) {
			copy.conditionElement = (ConditionElement) conditionElement.clone();
		}
		return copy;
	}
}

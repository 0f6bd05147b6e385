/*
 * Refers to a workflow by id, built either from the id or from a workflow's id, and names its
 * referenced type "Workflow".
 */
package ch.dunes.model.workflow;

/**
 * Reference to a workflow by its id.
 */
public class WorkflowReferenceElement extends ReferenceElement<Workflow> {

	private static final long serialVersionUID = 1L;

	public WorkflowReferenceElement(String id) {
		super(id);
	}

	public WorkflowReferenceElement(Workflow workflow) {
		super(workflow.getId());
	}

	@Override
	public String getReferencedType() {
		return "Workflow";
	}
}

package ch.dunes.model.workflow;

import ch.dunes.log.IgnoredException;
import ch.dunes.model.client.IVSOFactoryClient;

/**
 * An item that runs another workflow, known by id; the linked workflow is read from the factory
 * when first asked for.
 */
public class WorkflowItemLink extends WorkflowItem {

	private static final long serialVersionUID = 1L;

	private String linkedWorkflowId;
	private transient Workflow linkedWorkflow;
	/**
	 * This flag tells "not read yet" from "read and not found", so a failed lookup is not tried
	 * again on every get.
	 */
	private transient boolean linkedWorkflowFetched;

	public String getLinkedWorkflowId() {
		return linkedWorkflowId;
	}

	public void setLinkedWorkflowId(String linkedWorkflowId) {
		this.linkedWorkflowId = linkedWorkflowId;
		// A new id drops the cached workflow, so the next get reads it again.
		linkedWorkflow = null;
		linkedWorkflowFetched = false;
	}

	/**
	 * The linked workflow; read once through the factory of this item's workflow. Null when it
	 * cannot be found.
	 */
	public Workflow getLinkedWorkflow() {
		// The read only happens when the owner's factory is an IWorkflowFactory. Otherwise the
		// result is null, the flag stays false, and a later call can still read it.
		if (linkedWorkflow == null && !linkedWorkflowFetched && getWorkflow() != null
				&& getWorkflow().getFactory() instanceof IWorkflowFactory) {
			fetchLinkedWorkflow((IWorkflowFactory) getWorkflow().getFactory());
		}
		return linkedWorkflow;
	}

	public void setLinkedWorkflow(Workflow workflow) {
		linkedWorkflow = workflow;
		linkedWorkflowId = workflow == null ? null : workflow.getId();
		// The flag is set so the getter never replaces a workflow that was given here.
		linkedWorkflowFetched = true;
	}

	/**
	 * Reads the linked workflow from the given factory, whatever was read before.
	 */
	public Workflow fetchLinkedWorkflow(IVSOFactoryClient factory) {
		// If the factory is not an IWorkflowFactory, this cast throws ClassCastException.
		return fetchLinkedWorkflow((IWorkflowFactory) factory);
	}

	private Workflow fetchLinkedWorkflow(IWorkflowFactory factory) {
		// The flag is set before the read, so a failed read also counts as done.
		linkedWorkflowFetched = true;
		if (linkedWorkflowId != null) {
			try {
				linkedWorkflow = factory.getWorkflowForId(linkedWorkflowId);
			} catch (Exception e) {
				// The failure is only logged. The method then returns whatever linkedWorkflow held
				// before.
				IgnoredException.ignore("Linked workflow " + linkedWorkflowId + " not found", e);
			}
		}
		return linkedWorkflow;
	}
}

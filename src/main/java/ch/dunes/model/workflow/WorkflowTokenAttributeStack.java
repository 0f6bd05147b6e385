/*
 * Collects the run variables of one workflow level in the order they are added; WorkflowToken
 * treats the last stack as the level being run.
 */
package ch.dunes.model.workflow;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The variables of one workflow level of a run.
 */
public class WorkflowTokenAttributeStack implements Serializable {

	private static final long serialVersionUID = 1L;

	private final List<WorkflowTokenAttribute> attributes = new ArrayList<WorkflowTokenAttribute>();

	public void add(WorkflowTokenAttribute attribute) {
		attributes.add(attribute);
	}

	/**
	 * This returns the list itself, so a caller's changes alter this stack.
	 */
	public List<WorkflowTokenAttribute> getWorkflowAttributes() {
		return attributes;
	}
}

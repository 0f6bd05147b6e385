package ch.dunes.model.workflow;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The variables of each workflow level of a run started by another run's item.
 */
public class SubWorkflowTokenContent implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * One stack per workflow level. The list is public and changed in place by its users.
	 */
	public List<WorkflowTokenAttributeStack> attributeStacks = new ArrayList<WorkflowTokenAttributeStack>();
}

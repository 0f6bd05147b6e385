package ch.dunes.model.workflow;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The state of a run kept in its content XML (see {@link XmlWorkflowTokenAttributeReader}): the
 * variables of each workflow level, the last exception and the item that threw it, how the last
 * item was left, and whether the run fails (rather than waits to be resumed) after an exception.
 */
public class WorkflowTokenContent implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Starts empty; one stack is kept per workflow level of the run.
	 */
	public List<WorkflowTokenAttributeStack> attributeStacks = new ArrayList<WorkflowTokenAttributeStack>();
	public String exception;
	public String exceptionElementName;
	public TransitionType transitionType;
	/**
	 * False by default, so a new content waits to be resumed after an exception unless this is
	 * set.
	 */
	public boolean failFromException;
	public boolean inDefaultErrorHandler;
	/** true once read from the XML */
	public boolean loaded;
}

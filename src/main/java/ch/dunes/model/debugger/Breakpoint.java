package ch.dunes.model.debugger;

import ch.dunes.model.dunes.DunesObject;

/**
 * A breakpoint on a line of the script of a workflow item, or of an action when the element
 * name is null. A new breakpoint is active.
 */
public class Breakpoint extends DunesObject {

	private static final long serialVersionUID = 1L;

	private String workflowId;
	private String elementName;
	/**
	 * The line in the script. It is 0 until set.
	 */
	private int lineNumber;
	/**
	 * A new breakpoint is active until disabled.
	 */
	private boolean active = true;

	public Breakpoint(String id) {
		super(id);
	}

	@Override
	public String getDunesObjectName() {
		// A fixed type name, so it does not follow the class name.
		return "Breakpoint";
	}

	/**
	 * Id of the workflow, or of the action, the breakpoint is set in.
	 */
	public String getWorkflowId() {
		return workflowId;
	}

	public void setWorkflowId(String workflowId) {
		this.workflowId = workflowId;
	}

	public String getElementName() {
		return elementName;
	}

	public void setElementName(String elementName) {
		this.elementName = elementName;
	}

	public int getLineNumber() {
		return lineNumber;
	}

	public void setLineNumber(int lineNumber) {
		this.lineNumber = lineNumber;
	}

	public boolean isActive() {
		return active;
	}

	public void setIsActive(boolean active) {
		this.active = active;
	}
}

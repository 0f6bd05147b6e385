package ch.dunes.model.debugger;

import ch.dunes.model.IVSOFactory;
import ch.dunes.model.workflow.ReferenceElement;
import ch.dunes.model.workflow.WorkflowToken;

import java.io.Serializable;

/**
 * Where a debugged token stands: the workflow (or action) being run, the element in it and the
 * script line (-1 when not in a script).
 */
public class DebugLocation implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String id;
	private final String dunesObjectType;
	private final String dunesObjectId;
	private final String elementName;
	public int lineNumber;
	private final WorkflowToken workflowToken;

	/**
	 * @param dunesObjectType "Workflow" or "ScriptModule"
	 */
	public DebugLocation(String id, String dunesObjectType, String dunesObjectId, String elementName, int lineNumber,
			WorkflowToken workflowToken) {
		this.id = id;
		this.dunesObjectType = dunesObjectType;
		this.dunesObjectId = dunesObjectId;
		this.elementName = elementName;
		this.lineNumber = lineNumber;
		this.workflowToken = workflowToken;
	}

	public String getId() {
		return id;
	}

	public String getDunesObjectId() {
		return dunesObjectId;
	}

	public String getElementName() {
		return elementName;
	}

	public int getLineNumber() {
		return lineNumber;
	}

	public WorkflowToken getWorkflowToken() {
		return workflowToken;
	}

	/**
	 * The workflow or action being run, read from the factory; null when it cannot be found.
	 */
	public Object getObject(IVSOFactory factory) {
		// Without both a type and an id there is nothing to reference, so no reference is built.
		if (dunesObjectType == null || dunesObjectId == null) {
			return null;
		}
		// Resolved again on every call, not cached, so the result follows the factory passed in.
		return ReferenceElement.createReference(dunesObjectType, dunesObjectId).getReferencedElement(factory);
	}
}

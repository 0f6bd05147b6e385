package ch.dunes.model.task;

import ch.dunes.model.ar.IAccessRightsOwner;
import ch.dunes.model.dunes.DunesObject;
import ch.dunes.model.dunes.ModelQueryHelper;
import ch.dunes.model.workflow.Workflow;
import ch.dunes.model.workflow.WorkflowToken;
import ch.dunes.model.workflow.WorkflowTokenAttribute;
import ch.dunes.model.workflow.WorkflowTokenAttributeStack;
import ch.dunes.model.workflow.XmlWorkflowTokenAttributeReader;
import ch.dunes.model.workflow.XmlWorkflowTokenAttributeWriter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * A scheduled run of a workflow, with the inputs it is started with. It runs first at its
 * execution date and then, unless its cycle is "one-time", at each moment of its recurrence
 * pattern (see RecurrencePattern) until its recurrence end date. State: 0 to be scheduled, 1
 * pending, 2 running, 3 finished, 4 suspended, -1 failed, -2 canceled.
 */
public class Task extends DunesObject implements IAccessRightsOwner {

	private static final long serialVersionUID = 1L;

	/**
	 * The other states have no constant; their numbers are in the class comment.
	 */
	public static final int STATE_SUSPENDED = 4;

	private String name;
	private String description;
	private int state;
	private Date executionDate;
	private Date lastExecutionDate;
	private String recurrenceCycle;
	private String recurrencePattern;
	private Date recurrenceEndDate;
	private int restartMode;
	private String runningUserName;
	private String runningPassword;
	private String workflowId;
	/** the inputs, written as XmlWorkflowTokenAttributeReader reads them */
	private String xmlParameters;

	/** the inputs read from xmlParameters (one stack) */
	public transient List<WorkflowTokenAttributeStack> parameterStacks;

	/**
	 * Not serialized; looked up again from workflowId by getWorkflow.
	 */
	private transient Workflow workflow;

	public Task(String id) {
		super(id);
	}

	@Override
	public String getDunesObjectName() {
		return "Task";
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	/**
	 * True once the task will run no more: finished, failed or canceled.
	 */
	public boolean isFinishedState() {
		// Suspended (4) is not counted as finished here.
		return state == 3 || state == -1 || state == -2;
	}

	/**
	 * The first run.
	 */
	public Date getExecutionDate() {
		return executionDate;
	}

	public void setExecutionDate(Date executionDate) {
		this.executionDate = executionDate;
	}

	public Date getLastExecutionDate() {
		return lastExecutionDate;
	}

	public void setLastExecutionDate(Date lastExecutionDate) {
		this.lastExecutionDate = lastExecutionDate;
	}

	public String getRecurrenceCycle() {
		return recurrenceCycle;
	}

	public void setRecurrenceCycle(String recurrenceCycle) {
		this.recurrenceCycle = recurrenceCycle;
	}

	public String getRecurrencePattern() {
		return recurrencePattern;
	}

	public void setRecurrencePattern(String recurrencePattern) {
		this.recurrencePattern = recurrencePattern;
	}

	/**
	 * No run after this date; null for no end.
	 */
	public Date getRecurrenceEndDate() {
		return recurrenceEndDate;
	}

	public void setRecurrenceEndDate(Date recurrenceEndDate) {
		this.recurrenceEndDate = recurrenceEndDate;
	}

	/**
	 * 0: runs missed while the server was down are skipped, 1: they are made up.
	 */
	public int getRestartMode() {
		return restartMode;
	}

	public void setRestartMode(int restartMode) {
		this.restartMode = restartMode;
	}

	public String getRunningUserName() {
		return runningUserName;
	}

	public void setRunningUserName(String runningUserName) {
		this.runningUserName = runningUserName;
	}

	public String getRunningPassword() {
		return runningPassword;
	}

	public void setRunningPassword(String runningPassword) {
		this.runningPassword = runningPassword;
	}

	public String getWorkflowId() {
		return workflowId;
	}

	public Workflow getWorkflow() {
		if (workflow == null) {
			// Cached once found; a null result is looked up again on the next call.
			workflow = ModelQueryHelper.findById(getFactory(), "Workflow", workflowId);
		}
		return workflow;
	}

	public void setWorkflow(Workflow workflow) {
		this.workflow = workflow;
		// Keeps workflowId in step with the cached workflow, and null clears both.
		workflowId = workflow == null ? null : workflow.getId();
	}

	/**
	 * The inputs the workflow is started with.
	 */
	public Collection<WorkflowTokenAttribute> getParameters() {
		// The list is created before the reader is given this task, so it exists while the XML is
		// read.
		if (parameterStacks == null) {
			parameterStacks = new ArrayList<WorkflowTokenAttributeStack>();
			if (xmlParameters != null) {
				new XmlWorkflowTokenAttributeReader().loadFromXmlTaskContent(xmlParameters, this);
			}
		}
		// Only the first stack is used. With no stack, a new empty list is returned, and additions
		// to it are not kept.
		return parameterStacks.isEmpty() ? new ArrayList<WorkflowTokenAttribute>() : parameterStacks.get(0)
				.getWorkflowAttributes();
	}

	/**
	 * parameters must not be null.
	 */
	public void setParameters(Collection<WorkflowTokenAttribute> parameters) {
		WorkflowTokenAttributeStack stack = new WorkflowTokenAttributeStack();
		for (WorkflowTokenAttribute parameter : parameters) {
			stack.add(parameter);
		}
		parameterStacks = new ArrayList<WorkflowTokenAttributeStack>();
		parameterStacks.add(stack);
		// The XML is rewritten at once, so invalidate can drop the stacks without losing the
		// inputs.
		xmlParameters = new XmlWorkflowTokenAttributeWriter().getXmlContent(parameterStacks);
	}

	/**
	 * The runs the task started.
	 */
	public List<WorkflowToken> getWorkflowTokens() {
		// Queried on each call, not cached.
		return ModelQueryHelper.findChildren(this, "WorkflowToken", "taskId");
	}

	@Override
	public void invalidate() {
		// Only the caches are dropped; they are rebuilt from xmlParameters and workflowId on next
		// access.
		parameterStacks = null;
		workflow = null;
	}
}

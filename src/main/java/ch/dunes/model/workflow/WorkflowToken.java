package ch.dunes.model.workflow;

import ch.dunes.model.IObjectFactory;
import ch.dunes.model.ModelObjectHandle;
import ch.dunes.model.debugger.DebugLocation;
import ch.dunes.model.dunes.DunesObject;
import ch.dunes.model.dunes.ModelQueryHelper;
import ch.dunes.util.DunesServerException;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * A run of a workflow. Its global state is one of running, waiting (for a user input),
 * waiting-signal (for a timer or an event), suspended (in the debugger), completed, failed or
 * canceled; the last three are final. The execution stack holds the ids of the workflows being
 * run, from the root workflow to the one running now (a workflow link adds a level), and the item
 * stacks hold, level by level, the name and the display name of the item each workflow is at.
 * The variables of each level, and the last exception, are in the content XML the server gives
 * with the run (see {@link XmlWorkflowTokenAttributeReader}).
 */
public class WorkflowToken extends DunesObject {

	private static final long serialVersionUID = 1L;

	private String title;
	private String workflowId;
	private String parentTokenId;
	private String taskId;
	private String globalState;
	private String businessState;
	private String runningUserName;
	private Date startDate;
	private Date endDate;
	private String wfExecutionStack;
	private String itemNameStack;
	private String itemDisplayNameStack;
	/**
	 * The content is serialized as this XML. The parsed form in content is transient and rebuilt
	 * from it.
	 */
	private String xmlContent;
	private DebugLocation debugLocation;

	/**
	 * These caches are not serialized. They are rebuilt on first use after deserialization or
	 * after invalidate.
	 */
	private transient WorkflowTokenContent content;
	private transient Workflow rootWorkflow;
	private transient List<WorkflowToken> childWorkflowTokens;

	public WorkflowToken(String id) {
		super(id);
	}

	public WorkflowToken(IObjectFactory factory, String id) {
		super(factory, id);
	}

	@Override
	public String getDunesObjectName() {
		return "WorkflowToken";
	}

	/**
	 * The title serves as the name, the same value as getTitle.
	 */
	public String getName() {
		return title;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * The title of the run, its id when it has none.
	 */
	public String getDisplayTitle() {
		return title != null ? title : getId();
	}

	// workflows

	/**
	 * Id of the workflow the run was started on.
	 */
	public String getWorkflowId() {
		return workflowId;
	}

	public void setWorkflowId(String workflowId) {
		this.workflowId = workflowId;
		// The root workflow is dropped so the next getRootWorkflow reads the new id.
		rootWorkflow = null;
	}

	public Workflow getRootWorkflow() throws RemoteException, DunesServerException {
		// A null result is not cached, so each call asks the factory again. If the factory is not
		// an IWorkflowFactory, the cast throws ClassCastException.
		if (rootWorkflow == null && workflowId != null) {
			rootWorkflow = ((IWorkflowFactory) getFactory()).getWorkflowForId(workflowId);
		}
		return rootWorkflow;
	}

	@Override
	public ModelObjectHandle getParentObjectHandle() {
		// A handle is built even when workflowId is null.
		return new ModelObjectHandle("Workflow", workflowId);
	}

	public String getWfExecutionStack() {
		return wfExecutionStack;
	}

	public void setWfExecutionStack(String wfExecutionStack) {
		this.wfExecutionStack = wfExecutionStack;
	}

	/**
	 * The workflow being run now: the top of the execution stack, else the root workflow.
	 */
	public Workflow getCurrentWorkflow() throws RemoteException, DunesServerException {
		String currentId = new IdStack(wfExecutionStack).getLastStackId();
		// When the root workflow is on top, the run is at the top level and the cached root is
		// reused. Deeper workflows are read from the factory on every call.
		if (currentId == null || currentId.equals(workflowId)) {
			return getRootWorkflow();
		}
		return ((IWorkflowFactory) getFactory()).getWorkflowForId(currentId);
	}

	// items

	public String getItemNameStack() {
		return itemNameStack;
	}

	public void setItemNameStack(String itemNameStack) {
		this.itemNameStack = itemNameStack;
	}

	/**
	 * The item names, level by level ("item2/item0"); empty before the first item.
	 */
	public String getItemStackForDisplay() {
		// Null becomes "" only for display; getCurrentItemName reads the raw field.
		return itemNameStack == null ? "" : itemNameStack;
	}

	public String getItemDisplayNameStack() {
		return itemDisplayNameStack == null ? "" : itemDisplayNameStack;
	}

	public void setItemDisplayNameStack(String itemDisplayNameStack) {
		this.itemDisplayNameStack = itemDisplayNameStack;
	}

	/**
	 * The name of the item the current workflow is at; null before the first item.
	 */
	public String getCurrentItemName() {
		return new IdStack(itemNameStack).getLastStackId();
	}

	public String getCurrentItemDisplayName() {
		return new IdStack(itemDisplayNameStack).getLastStackId();
	}

	// state

	public String getGlobalState() {
		return globalState;
	}

	public void setGlobalState(String globalState) {
		this.globalState = globalState;
	}

	/**
	 * True once the run ended: completed, failed or canceled.
	 */
	public boolean isFinishedState() {
		// The comparison is case-sensitive. Any other value, including null, counts as not
		// finished.
		return "completed".equals(globalState) || "failed".equals(globalState) || "canceled".equals(globalState);
	}

	/**
	 * What the run is doing, as told by the business status of the items it went through.
	 */
	public String getBusinessState() {
		return businessState;
	}

	public void setBusinessState(String businessState) {
		this.businessState = businessState;
	}

	public String getRunningUserName() {
		return runningUserName;
	}

	public void setRunningUserName(String runningUserName) {
		this.runningUserName = runningUserName;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public Date getEndDate() {
		return endDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	/**
	 * Where the debugged run is stopped; null when it is not.
	 */
	public DebugLocation getDebugLocation() {
		return debugLocation;
	}

	public void setDebugLocation(DebugLocation debugLocation) {
		this.debugLocation = debugLocation;
	}

	// content

	/**
	 * The state kept in the content XML, read when first needed.
	 */
	public WorkflowTokenContent getWorkflowTokenContent() {
		if (content == null) {
			content = new WorkflowTokenContent();
			// Without XML the content stays empty. It is parsed once, and later calls return the
			// same object until invalidate.
			if (xmlContent != null) {
				new XmlWorkflowTokenAttributeReader().loadFromXmlContent(xmlContent, content);
			}
		}
		return content;
	}

	/**
	 * Replaces the content, and its XML.
	 */
	public void setWorkflowTokenContent(WorkflowTokenContent content) {
		this.content = content;
		// The XML is rebuilt so the serialized token carries the new content.
		xmlContent = new XmlWorkflowTokenAttributeWriter().getXmlContent(content);
	}

	/**
	 * The variables, one stack per level of the execution stack.
	 */
	public List<WorkflowTokenAttributeStack> getAttributeStacks() {
		return getWorkflowTokenContent().attributeStacks;
	}

	/**
	 * The variables of the level being run; empty when there are none.
	 */
	public Collection<WorkflowTokenAttribute> getCurrentAttributeStack() {
		List<WorkflowTokenAttributeStack> stacks = getAttributeStacks();
		if (stacks.isEmpty()) {
			// This is a new list not tied to the content, so adding to it changes nothing.
			return new ArrayList<WorkflowTokenAttribute>();
		}
		// The last stack is the deepest level, the one at the top of the execution stack.
		return stacks.get(stacks.size() - 1).getWorkflowAttributes();
	}

	/**
	 * The last exception of the run; null when none.
	 */
	public String getException() {
		return getWorkflowTokenContent().exception;
	}

	/**
	 * Name of the item that threw the last exception.
	 */
	public String getExceptionElementName() {
		return getWorkflowTokenContent().exceptionElementName;
	}

	// related objects

	/**
	 * Id of the run that started this one (from an item), null for a run started on its own.
	 */
	public String getParentTokenId() {
		return parentTokenId;
	}

	public void setParentTokenId(String parentTokenId) {
		this.parentTokenId = parentTokenId;
	}

	/**
	 * Id of the scheduled task that started the run, null for none.
	 */
	public String getTaskId() {
		return taskId;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	/**
	 * The runs started by this one, read when first asked for.
	 */
	public List<WorkflowToken> getChildWorkflowTokens() {
		if (childWorkflowTokens == null) {
			// The result is cached even when it is empty. Call invalidateChildTokens or invalidate
			// to read it again.
			childWorkflowTokens = ModelQueryHelper.findChildren(this, "WorkflowToken", "parentTokenId");
		}
		return childWorkflowTokens;
	}

	public void invalidateChildTokens() {
		childWorkflowTokens = null;
	}

	/**
	 * The input the run waits for; null when it waits for none.
	 */
	public WorkflowInput getWorkflowInput() {
		// This is queried on every call and not cached. The first input found waiting is returned.
		List<WorkflowInput> inputs = ModelQueryHelper.findChildren(this, "WorkflowInput", "workflowTokenId");
		for (WorkflowInput input : inputs) {
			if (input.getState() == WorkflowInput.STATE_WAITING) {
				return input;
			}
		}
		return null;
	}

	/**
	 * Drops the content read and the related objects, to read them again.
	 */
	@Override
	public void invalidate() {
		// xmlContent is kept, so the content is parsed again from the same XML.
		content = null;
		rootWorkflow = null;
		childWorkflowTokens = null;
	}
}

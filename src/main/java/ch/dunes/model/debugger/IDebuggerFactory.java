package ch.dunes.model.debugger;

import ch.dunes.model.workflow.Workflow;
import ch.dunes.model.workflow.WorkflowToken;
import ch.dunes.model.workflow.WorkflowTokenAttribute;
import ch.dunes.util.DunesServerException;
import ch.dunes.vso.sdk.api.IUserToken;

import java.rmi.RemoteException;
import java.util.Collection;
import java.util.List;

/**
 * Server operations of the workflow debugger: breakpoints, debug runs and the control of the
 * locations where a debugged token is suspended.
 */
public interface IDebuggerFactory {

	/**
	 * A null element name sets the breakpoint in an action's script, as Breakpoint describes.
	 */
	Breakpoint addBreakpoint(String workflowId, String elementName, int lineNumber) throws RemoteException,
			DunesServerException;

	Breakpoint getBreakpoint(String breakpointId) throws RemoteException, DunesServerException;

	/**
	 * Breakpoints of every workflow and action. BreakpointHelper narrows them to one element.
	 */
	List<Breakpoint> getAllBreakpoints() throws RemoteException, DunesServerException;

	List<Breakpoint> getBreakpointsForWorkflow(String workflowId) throws RemoteException, DunesServerException;

	void removeBreakpoint(String breakpointId) throws RemoteException, DunesServerException;

	void removeAllBreakpoints() throws RemoteException, DunesServerException;

	/**
	 * Enable and disable switch the active flag that a new breakpoint starts with set.
	 */
	void enableBreakpoint(String breakpointId) throws RemoteException, DunesServerException;

	void disableBreakpoint(String breakpointId) throws RemoteException, DunesServerException;

	/**
	 * Starts a run that stops at breakpoints; a null user token runs as the connected user.
	 */
	WorkflowToken debugWorkflow(Workflow workflow, Collection attributes, IUserToken userToken, DebugOptions options)
			throws RemoteException, DunesServerException;

	List<DebugLocation> getAllDebugLocations() throws RemoteException, DunesServerException;

	/**
	 * Takes the id of the debugged workflow or action, not a location id.
	 */
	DebugLocation getDebugLocation(String dunesObjectId) throws RemoteException, DunesServerException;

	/**
	 * The variables visible at a location; a null root id asks for the top-level entries.
	 */
	List<ScriptSlotEntry> getScriptSlotEntries(String debugLocationId, String rootScriptSlotEntryId)
			throws RemoteException, DunesServerException;

	/**
	 * The step, resume and suspend calls take the id of a DebugLocation read from this factory.
	 */
	void stepOver(String debugLocationId) throws RemoteException, DunesServerException;

	void stepInto(String debugLocationId) throws RemoteException, DunesServerException;

	void stepReturn(String debugLocationId) throws RemoteException, DunesServerException;

	void resume(String debugLocationId) throws RemoteException, DunesServerException;

	/**
	 * Stops a running location, after which the step and resume calls apply to it.
	 */
	void suspend(String debugLocationId) throws RemoteException, DunesServerException;

	/**
	 * Evaluates a script in the scope of the location and returns its result as text.
	 */
	String evalScript(String debugLocationId, String script) throws RemoteException, DunesServerException;

	/**
	 * Replaces the values of the given attributes in the scope of the location.
	 */
	void applyAttributes(String debugLocationId, Collection<WorkflowTokenAttribute> attributes)
			throws RemoteException, DunesServerException;
}

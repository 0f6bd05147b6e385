/*
 * Stack of workflow ids kept by IdStack as a single string. This class pushes a Workflow's id and
 * resolves ids back into Workflow objects through an IWorkflowFactory. Every method is
 * synchronized on the instance, so push, pop and reads do not interleave on one stack.
 */
package ch.dunes.model.workflow;

import ch.dunes.util.DunesServerException;

import java.rmi.RemoteException;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

public class WorkflowStack extends IdStack {

	public WorkflowStack(String stack) {
		super(stack);
	}

	public synchronized void pushWorkflow(Workflow modelObject) {
		// A null workflow leaves the stack unchanged.
		if (modelObject != null) {
			pushId(modelObject.getId());
		}
	}

	public synchronized Workflow popWorkflow(IWorkflowFactory factory) throws RemoteException, DunesServerException {
		String id = popId();
		if (id != null) {
			// Factory exceptions propagate to the caller after the id has already been popped.
			return factory.getWorkflowForId(id);
		} else {
			return null;
		}

	}

	public synchronized List getStackAsWorkflowList(IWorkflowFactory factory) throws RemoteException,
			DunesServerException {
		List result = new Vector();
		if (hasMoreElement()) {
			// The stack string is split on "/", so "a/b" resolves workflow a and then workflow b,
			// in the order they appear in the string.
			StringTokenizer myEnum = new StringTokenizer(getStack(), "/");
			while (myEnum.hasMoreTokens()) {
				String id = myEnum.nextToken();
				if (id != null && id.length() > 0) {
					Object o = factory.getWorkflowForId(id);
					result.add(o);
				}
			}
		}
		return result;
	}

	public synchronized Workflow getLastWorkflow(IWorkflowFactory factory) throws RemoteException, DunesServerException {
		String id = getLastStackId();
		if (id != null) {
			return factory.getWorkflowForId(id);
		} else {
			return null;
		}

	}
}

/*
 * Starts a debug run of a workflow from the client UI and returns the resulting token, or null
 * when the run does not start. The public entry points load the workflow content, optionally
 * validate it, and collect input values through a start wizard when the workflow has inputs; the
 * protected overload then runs the server call inside a progress dialog. A successful token is
 * attached to the workflow, registered with the token registry and recorded in the launch history.
 */
package ch.dunes.vso.app.controller;

import ch.dunes.gui.ProcessDialog;
import ch.dunes.gui.Processable;
import ch.dunes.gui.UIUtils;
import ch.dunes.gui.application.Application;
import ch.dunes.gui.viewer.ViewerPane;
import ch.dunes.gui.workflow.input.ExecuteWorkflowWizard;
import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.client.VSOFactoryClient;
import ch.dunes.model.debugger.DebugOptions;
import ch.dunes.model.workflow.Workflow;
import ch.dunes.model.workflow.WorkflowToken;
import ch.dunes.model.workflow.WorkflowTokenAttribute;
import ch.dunes.util.DunesServerException;
import ch.dunes.vso.app.today.WorkflowLaunchHistory;
import ch.dunes.vso.app.today.WorkflowTokenRegistry;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JFrame;

public class Action_DebugWorkflow {

	/**
	 * Shorthand for the full public overload with startParameters set to null.
	 */
	public static WorkflowToken debugWorkflow(ViewerPane viewerPane, final Workflow workflow,
			final IVSOFactoryClient factory, Processable preexecutionCallback, boolean inEditView) {
		return debugWorkflow(viewerPane, workflow, factory, preexecutionCallback, inEditView, null);
	}

	public static WorkflowToken debugWorkflow(ViewerPane viewerPane, final Workflow workflow,
			final IVSOFactoryClient factory, Processable preexecutionCallback, boolean inEditView,
			Collection<WorkflowTokenAttribute> startParameters) {

		JFrame frame = (JFrame) UIUtils.getParentFrame(viewerPane);
		workflow.loadContent();

		// Validation can only happen when a default application exists to read the preference
		// from; otherwise it is skipped. A failed validation returns null before any wizard,
		// dialog or server call.
		if (Application.getDefaultApplication() != null) {
			boolean checkBeforeStart = Application.getDefaultApplication()
					.getBooleanPreference("VALIDATE_WORKFLOW_BEFORE_EXECUTE");

			if (checkBeforeStart) {
				boolean isValid = Action_ExecuteWorkflow.validateWorkflow(workflow, viewerPane, frame);
				if (!isValid)
					return null;
			}
		}

		if (Action_ExecuteWorkflow.hasInputParameters(workflow)) {
			ExecuteWorkflowWizard wizard = Action_ExecuteWorkflow.createWorkflowStartWizard(workflow, factory, false,
					null, startParameters, false, frame);

			wizard.showDialog();
			// A cancelled wizard falls through to return null; startParameters only seed the
			// wizard and are never handed to the run directly.
			if (wizard.isFinished()) {
				return debugWorkflow(viewerPane, workflow, factory, frame, wizard.getWorkflowTokenAttributes(),
						preexecutionCallback, inEditView);
			}
		} else {
			// Workflows without inputs skip the wizard and start with an empty attribute list.
			return debugWorkflow(viewerPane, workflow, factory, frame, new ArrayList<WorkflowTokenAttribute>(),
					preexecutionCallback, inEditView);
		}

		return null;
	}

	protected static WorkflowToken debugWorkflow(ViewerPane viewerPane, final Workflow workflow,
			final IVSOFactoryClient factory, JFrame frame, Collection<WorkflowTokenAttribute> attributes,
			Processable preexecutionCallback, final boolean inEditView) {

		Processable process = new Processable() {

			@Override
			public Object execute() throws DunesServerException, RemoteException {
				DebugOptions options = new DebugOptions(true, !inEditView);
				WorkflowToken token = factory.debugWorkflow(workflow, attributes, null, options);
				// The workflow's token list is changed under the factory client's lock, and the
				// contains check keeps the same token from being added twice.
				synchronized (((VSOFactoryClient) factory).getLocker()) {
					if (!workflow.getWorkflowTokens().contains(token)) {
						workflow	.getWorkflowTokens()
								.add(token);
					}
				}
				return token;
			}
		};

		String pName = workflow.getName();
		String pTitle = viewerPane.getResourceString("STARTING_WORKFLOW");

		try {
			// The callback runs before the progress dialog; if it throws, the catch blocks below
			// handle it and no debug run starts.
			if (preexecutionCallback != null) {
				preexecutionCallback.execute();
			}
			WorkflowToken token = (WorkflowToken) ProcessDialog.executeProcess(frame, process, pTitle, pName);
			WorkflowTokenRegistry.getInstance().addToken(token);
			viewerPane.didModifyObject(workflow);
			WorkflowLaunchHistory.getCommonWorkflowLaunchHistory().addToHistory(workflow);

			return token;
		} catch (DunesServerException e) {
			ExecutionExceptionHandler.handlerException(e, null);
		} catch (Exception e) {
			viewerPane.getLogger().error(e.getMessage(), e);
		}

		return null;
	}
}

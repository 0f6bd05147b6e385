/*
 * Starts a workflow from the UI and returns its token, or null when validation fails, the input
 * wizard is cancelled or execution fails. Every overload fills the missing arguments with null or
 * false and calls the eight-argument version. That version can validate first, shows the input
 * wizard only when there are parameters or a user change is requested, then runs the execution
 * inside a progress dialog. A successful token is added to the workflow's token list and the token
 * registry, and the workflow goes into the launch history.
 */
package ch.dunes.vso.app.controller;

import ch.dunes.gui.DunesDialog2;
import ch.dunes.gui.ProcessDialog;
import ch.dunes.gui.Processable;
import ch.dunes.gui.UIUtils;
import ch.dunes.gui.application.Application;
import ch.dunes.gui.presentation.input.PresentationWizard;
import ch.dunes.gui.viewer.ViewerPane;
import ch.dunes.gui.workflow.input.ExecuteWorkflowWizard;
import ch.dunes.gui.workflow.validate.StandardValidationRuleFactory;
import ch.dunes.gui.workflow.validate.WorkflowValidator;
import ch.dunes.model.Attribute;
import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.client.VSOFactoryClient;
import ch.dunes.model.workflow.Workflow;
import ch.dunes.model.workflow.WorkflowToken;
import ch.dunes.model.workflow.WorkflowTokenAttribute;
import ch.dunes.util.DunesServerException;
import ch.dunes.vso.app.today.WorkflowLaunchHistory;
import ch.dunes.vso.app.today.WorkflowTokenRegistry;
import ch.dunes.vso.sdk.api.IUserToken;

import java.rmi.RemoteException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JFrame;

public class Action_ExecuteWorkflow
{
	public static WorkflowToken executeWorkflow(ViewerPane viewerPane, Workflow workflow, IVSOFactoryClient factory, boolean changeUser, Collection<Attribute> starters)
	{
		return executeWorkflow(viewerPane, workflow, factory, changeUser, starters, null, false, null);
	}

	public static WorkflowToken executeWorkflow(ViewerPane viewerPane, Workflow workflow, IVSOFactoryClient factory, boolean changeUser, Collection<Attribute> starters, Processable preexecutionCallback)
	{
		return executeWorkflow(viewerPane, workflow, factory, changeUser, starters, null, false, preexecutionCallback);
	}

	public static WorkflowToken executeWorkflow(ViewerPane viewerPane, Workflow workflow, IVSOFactoryClient factory, boolean changeUser, Collection<Attribute> starters,
			Collection<WorkflowTokenAttribute> startParameters, boolean overrideDefaults)
	{
		return executeWorkflow(viewerPane, workflow, factory, changeUser, starters, startParameters, overrideDefaults, null);
	}

	public static WorkflowToken executeWorkflow(ViewerPane viewerPane, Workflow workflow, IVSOFactoryClient factory, boolean changeUser, Collection<Attribute> starters,
			Collection<WorkflowTokenAttribute> startParameters, boolean overrideDefaults, Processable preexecutionCallback)
	{
		// The parent frame must be a JFrame, or this cast fails before anything runs.
		JFrame frame = (JFrame) UIUtils.getParentFrame(viewerPane);

		// Content is loaded before validation and the parameter check, since both read it.
		workflow.loadContent();

		// First, if the option is checked, validate the workflow.
		if (Application.getDefaultApplication() != null)
		{
			// The preference is only read when a default application exists; without one,
			// validation is skipped.
			boolean checkBeforeStart = Application.getDefaultApplication().getBooleanPreference("VALIDATE_WORKFLOW_BEFORE_EXECUTE");
			if (checkBeforeStart)
			{
				boolean isValid = validateWorkflow(workflow, viewerPane, frame);

				if (!isValid)
				{
					return null;
				}
			}
		}

		IUserToken userToken = factory.getToken();

		// The wizard is skipped only when there are no inputs and no user change, and the workflow
		// runs with an empty attribute list under the factory's current token.
		if ((!hasInputParameters(workflow)) && !changeUser)
		{
			return runWorkflow(viewerPane, workflow, factory, frame, new ArrayList<WorkflowTokenAttribute>(), userToken, preexecutionCallback);
		}
		else
		{
			// Launch the wizard to get workflow input parameters
			ExecuteWorkflowWizard wizard = createWorkflowStartWizard(workflow, factory, changeUser, starters, startParameters, overrideDefaults, frame);
			wizard.showDialog();

			if (wizard.isFinished())
			{
				// The token chosen in the wizard is used only when a user change was requested.
				if (changeUser)
					userToken = wizard.getUserToken();
				return runWorkflow(viewerPane, workflow, factory, frame, wizard.getWorkflowTokenAttributes(), userToken, preexecutionCallback);
			}
			else
			{
				return null;
			}
		}
	}

	protected static ExecuteWorkflowWizard createWorkflowStartWizard(Workflow workflow, IVSOFactoryClient factory, boolean changeUser, Collection<Attribute> starters, Collection<WorkflowTokenAttribute> startParameters, boolean overrideDefaults, JFrame frame)
	{
		// The wizard gets the workflow's presentation and parameters, any start values, and extra
		// attributes built from the starters.
		ExecuteWorkflowWizard wizard = new ExecuteWorkflowWizard(frame, changeUser, false, overrideDefaults);
		wizard.setPresentation(workflow.getPresentation());
		wizard.setInitialParameters(workflow.getParameters());
		wizard.setItemName(workflow.getName());
		wizard.setInitialValues(startParameters);
		wizard.setAttributes(PresentationWizard.createAdditionalAttributes(workflow, starters));
		wizard.setFactory(factory);

		return wizard;
	}

	protected static boolean hasInputParameters(Workflow workflow)
	{
		// A null parameter list counts as having no inputs.
		return (workflow.getParameters() != null) && workflow.getParameters().size() > 0;
	}

	protected static boolean validateWorkflow(Workflow workflow, ViewerPane viewerPane, JFrame frame)
	{
		WorkflowValidator validator = new WorkflowValidator(workflow, new StandardValidationRuleFactory());
		validator.validate(true);

		if (validator.getErrorCount() > 0)
		{
			String title = viewerPane.getResourceString("WORKFLOW_UNABLE_EXECUTE_TITLE");
			String header = viewerPane.getResourceString("WORKFLOW_UNABLE_EXECUTE_HEADER");
			String text = viewerPane.getResourceString("WORKFLOW_UNABLE_EXECUTE_TEXT");
			// The singular text is used for exactly one error; the count is the single format
			// argument, so 3 errors give the plural text formatted with 3.
			if (validator.getErrorCount() == 1)
			{
				text = viewerPane.getResourceString("WORKFLOW_UNABLE_EXECUTE_TEXT_ONE");
			}
			MessageFormat format = new MessageFormat(text);
			String realText = format.format(new Object[] { Integer.valueOf(validator.getErrorCount()) });

			String[] actions =
			{ viewerPane.getResourceString("CONTINUE") };
			// The dialog offers one action, its result is ignored, and validation failure always
			// returns false.
			int[] options =
			{ -1 };
			DunesDialog2.runErrorDialog(frame, title, header, realText, actions, options);

			return false;
		}

		return true;
	}

	private static WorkflowToken runWorkflow(final ViewerPane viewerPane, final Workflow workflow, final IVSOFactoryClient factory, JFrame frame,
			final Collection<WorkflowTokenAttribute> attributes, final IUserToken executionUserToken, final Processable preexecutionCallback)
	{
		// Runs inside the progress dialog: executes on the factory, then adds the token under the
		// factory's lock only if it is not already listed. The cast requires a VSOFactoryClient.
		Processable process = new Processable()
		{
			public Object execute() throws DunesServerException, RemoteException
			{
				WorkflowToken token = factory.executeWorkflow(workflow, attributes, executionUserToken);
				synchronized(((VSOFactoryClient)factory).getLocker())
				{
					if (!workflow.getWorkflowTokens().contains(token))
						workflow.getWorkflowTokens().add(token);
				}
				return token;
			}
		};

		String pName = workflow.getName();
		String pTitle = viewerPane.getResourceString("STARTING_WORKFLOW");

		try
		{
			// The callback runs before execution, and an exception from it reaches the same catch
			// blocks, so execution does not start.
			if (preexecutionCallback != null)
				preexecutionCallback.execute();
	
			WorkflowToken token = (WorkflowToken) ProcessDialog.executeProcess(frame, process, pTitle, pName);
			// Bookkeeping happens only after a successful run; any exception skips all three
			// steps.
			WorkflowTokenRegistry.getInstance().addToken(token);
			viewerPane.didModifyObject(workflow);
			
			WorkflowLaunchHistory.getCommonWorkflowLaunchHistory().addToHistory(workflow);
			return token;
		}
		catch (DunesServerException e)
		{
			// Server errors go to the handler together with the executing user's token, and other
			// errors are only logged; both paths return null.
			ExecutionExceptionHandler.handlerException(e, executionUserToken);
		}
		catch (Exception e)
		{
			viewerPane.getLogger().error(e.getMessage(), e);
		}
		return null;
	}
	
}

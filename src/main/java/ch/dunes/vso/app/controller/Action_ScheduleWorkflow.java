/*
 * Schedules a workflow as a server task through the execute-workflow wizard. The short overload
 * takes the values last entered for this workflow from the shared WorkflowParameterKeeper. It then
 * delegates with overrideDefaults set to false. The main overload fills the wizard from the
 * workflow's presentation, parameters and those start values. When the user finishes, it builds a
 * Task from the wizard's name, date, recurrence and restart choices and its run-as credentials. It
 * inserts the task on the server, updates the client-side task list and server object, and selects
 * the new task. Whether or not the wizard was finished, its attribute values are stored back in
 * the keeper for the next run.
 */
package ch.dunes.vso.app.controller;

import ch.dunes.gui.ProcessDialog;
import ch.dunes.gui.Processable;
import ch.dunes.gui.presentation.input.PresentationWizard;
import ch.dunes.gui.viewer.ViewerPane;
import ch.dunes.gui.viewer.ViewerSelection;
import ch.dunes.gui.workflow.input.ExecuteWorkflowWizard;
import ch.dunes.model.client.VSOFactoryClient;
import ch.dunes.model.task.Task;
import ch.dunes.model.workflow.Workflow;
import ch.dunes.model.workflow.WorkflowTokenAttribute;
import ch.dunes.util.DunesServerException;
import ch.dunes.util.RecurrencePattern;
import ch.dunes.util.UserToken;
import ch.dunes.util.security.PasswordTokenUtils;

import java.awt.Window;
import java.util.Collection;
import java.util.Date;

import javax.swing.FocusManager;
import javax.swing.JDialog;
import javax.swing.JFrame;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Action_ScheduleWorkflow
{
    /** logger */
    protected static final Logger log          = LoggerFactory.getLogger(Action_ScheduleWorkflow.class);

    public static void scheduleWorkflow(ViewerPane viewerPane, Workflow workflow, VSOFactoryClient factory,
                                        boolean changeUser)
    {
        // The keeper is keyed by workflow id, so the wizard opens with the values from the last
        // scheduling or execution of the same workflow.
        WorkflowParameterKeeper paramsKeeper = WorkflowParameterKeeper.getSharedKeeper();
        Collection<WorkflowTokenAttribute> startParameters =
            paramsKeeper.getPreviousExecutionValues(workflow.getId());

        scheduleWorkflow(viewerPane, workflow, factory, changeUser, startParameters, false);
    }

    public static void scheduleWorkflow(final ViewerPane viewerPane, final Workflow workflow, final VSOFactoryClient factory,
                                        boolean changeUser, Collection<WorkflowTokenAttribute> startParameters,
                                        boolean overrideDefaults)
    {
        // we need this in order to find the correct dialog
            Window win = FocusManager.getCurrentManager().getFocusedWindow();

            ExecuteWorkflowWizard wizard = null;
            
            if (win instanceof JFrame)
            {
                wizard = new ExecuteWorkflowWizard((JFrame)win, changeUser, true, overrideDefaults);
            }
            else
            {
                wizard = new ExecuteWorkflowWizard((JDialog)win, changeUser, true, overrideDefaults);
            }
            // The content is loaded before the presentation, parameters and name are passed to the
            // wizard below.
            workflow.loadContent();
            wizard.setPresentation(workflow.getPresentation());
            wizard.setInitialParameters(workflow.getParameters());
            wizard.setItemName(workflow.getName());
            wizard.setInitialValues(startParameters);

            // Additional attributes are built from the workflow with a null second argument and
            // handed to the wizard along with the factory.
            wizard.setAttributes(PresentationWizard.createAdditionalAttributes(workflow, null));
            wizard.setFactory(factory);
            
            wizard.showDialog();

            // Only a finished wizard leads to a task; otherwise control goes straight to storing
            // the wizard's values.
            if (wizard.isFinished())
            {
                // Declared outside the try so the DunesServerException handler can pass the
                // alternate user's token. It stays null when changeUser is false or when the
                // failure happens before it is set.
                UserToken usrToken = null; // needed for exception handling
                try
                {
                    // Every wizard value is copied into a final local before the Processable is
                    // built, because the anonymous class captures them.
                    final Collection attributes = wizard.getWorkflowTokenAttributes();
                    UserToken userToken = changeUser ? wizard.getUserToken() : null;
                    usrToken = userToken;
                    final String taskName = wizard.getWorkflowTaskName();
                    final RecurrencePattern pattern = wizard.getRecurrencePattern();
                    final Date executionDate = wizard.getExecutionDate();
                    final Date lastExecutionDate = wizard.getLastExecutionDate();
                    final boolean isRestartInThePast = wizard.getIsRestartInThePast();
    
                    Processable process = new Processable()
                    {
                        @Override
                        public Object execute() throws Exception
                        {
                            Task task = new Task(null);
                            task.setName(taskName);
                            // The state is set to 0 and the restart mode to 1 when the user chose
                            // restarting in the past, and to 0 otherwise.
                            task.setState(0);
                            task.setExecutionDate(executionDate);
                            task.setRecurrencePattern(pattern.getPattern());
                            task.setRecurrenceCycle(pattern.getCycle());
                            task.setRestartMode(isRestartInThePast ? 1 : 0);
                            task.setWorkflow(workflow);
                            task.setRecurrenceEndDate(lastExecutionDate);
                            
                            String username = null;
                            String password = null;
                            
                            // Without an alternate user, the task runs as the session's user, with
                            // a password made from the session ID by PasswordTokenUtils.prepare.
                            // With one, it runs with that user's name and password.
                            if (null == userToken)
                            {
                                username = factory.getUserToken().getUserName();
                                password = PasswordTokenUtils.prepare(factory.getSessionID());
                            }
                            else
                            {
                                username = userToken.getUserName();
                                password = String.valueOf(userToken.getPassword());
                            }
    
                            task.setRunningUserName(username);
                            task.setRunningPassword(password);
    
                            task.setParameters(attributes);
    
                            // The server's returned task replaces the local one, and that instance
                            // is what gets added to the list, announced and selected.
                            task = factory.insertTask(task);
    
                            // These client-side updates happen only after insertTask succeeds, so
                            // a server failure leaves the task list and viewer unchanged.
                            Collection allTasks = factory.getAllTasks();
                            allTasks.add(task);
    
                            factory.getServerObject().objectInserted(task);
    
                            viewerPane.didModifyObject(factory.getServerObject());
    
    
                            ViewerSelection selection = new ViewerSelection("task", task);
    
                            viewerPane.setSelection(selection);
                            
                            return null;
                        }
                    };
    
                    String pName = workflow.getName();
                    String pTitle = viewerPane.getResourceString("SCHEDULING_WORKFLOW");
                    // ProcessDialog runs the process with the focused window as owner, the
                    // localized scheduling title and the workflow's name.
                    ProcessDialog.executeProcess(win, process, pTitle, pName);
                }
                catch (DunesServerException e)
                {
                    // Server errors go to ExecutionExceptionHandler together with the alternate
                    // user's token, if any; any other exception is only logged.
                    ExecutionExceptionHandler.handlerException(e, usrToken);
                }
                catch (Exception e)
                {
                    // this shouldn't happen, it is just to be on the safe side
                    viewerPane.getLogger().error(e.getMessage(), e);
                }
            }
            
            // Runs even when the wizard was cancelled, so values typed before cancelling are
            // offered next time.
            WorkflowParameterKeeper.getSharedKeeper().setPreviousExecutionValues(workflow.getId(),
                                                                                 wizard.getWorkflowTokenAttributes());
    }
}

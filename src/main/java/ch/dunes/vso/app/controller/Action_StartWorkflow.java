/*
 * Starts workflows from the client and catches any exception from its two entry points with the
 * viewer's errorHandler. startWorkflow lets the user search for a workflow through the given
 * factory, executes it and selects the resulting token in the viewer. startWorkflowFrom works on a
 * given collection of workflows. With one workflow it uses that one directly; with several it asks
 * the user to pick one. It then executes the workflow with the given starter attributes and
 * follows the run in a waiting dialog. When the collection is null or empty, it shows an
 * information dialog instead.
 */
package ch.dunes.vso.app.controller;

import ch.dunes.gui.UIUtils;
import ch.dunes.gui.application.Application;
import ch.dunes.gui.application.ApplicationFrame;
import ch.dunes.gui.viewer.ViewerPane;
import ch.dunes.gui.viewer.ViewerSelection;
import ch.dunes.gui.workflow.input.WorkflowExecutionWaitingDialog;
import ch.dunes.model.Attribute;
import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.workflow.Workflow;
import ch.dunes.model.workflow.WorkflowToken;
import ch.dunes.util.DunesServerException;
import ch.dunes.util.Localizator;
import ch.dunes.vso.app.DialogHelper;
import ch.dunes.vso.chooser.GenericChooser;
import ch.dunes.vso.list.WorkflowFinderListPanel;
import ch.dunes.vso.list.WorkflowListPanel;

import java.awt.Frame;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Iterator;

public class Action_StartWorkflow
{
    /**
     * Provides the chooser title shared by both choosing methods.
     */
    protected static Localizator _localizator = new Localizator(Action_CreateTask.class.getClassLoader(),
                                                                "ch/dunes/vso/app/resources/VSO");

    public static void startWorkflow(ViewerPane viewerPane, IVSOFactoryClient factory)
    {
        ApplicationFrame frame = Application.getDefaultApplication().getFocusFrame();

        try
        {
            // A null result means the user picked nothing, and the method then ends without
            // executing anything.
            Workflow wf = chooseWorkflow(frame, factory);

            if (wf != null)
            {
                // The execution token is put into the viewer's selection under the "workflow" key,
                // with null for the first and last selection arguments.
                WorkflowToken token = Action_ExecuteWorkflow.executeWorkflow(viewerPane, wf, factory, false, null);

                ViewerSelection selection = new ViewerSelection(null, "workflow", token, null);

                viewerPane.setSelection(selection);
            }
        }
        catch (Exception e)
        {
            viewerPane.errorHandler(e);
        }
    }

    private static Workflow chooseWorkflow(ApplicationFrame frame, IVSOFactoryClient factory)
                                    throws RemoteException, DunesServerException
    {
        // The finder panel searches through the factory, so any workflow known to that factory can
        // be picked.
        WorkflowFinderListPanel list = new WorkflowFinderListPanel();

        list.setVSOFactory(factory);

        GenericChooser chooser = new GenericChooser(list, false, _localizator
                                                                           .getResourceString("CHOOSE_WORKFLOW_FOR_EXECUTE"));

        // Only the first element of the chooser's result is used; a null or empty result returns
        // null.
        Collection result = chooser.show(frame);

        if ((result != null) && (result.size() > 0))
        {
            Iterator iter = result.iterator();

            if (iter.hasNext())
            {
                Workflow wf = (Workflow) iter.next();

                return wf;
            }
        }

        return null;
    }

    public static void startWorkflowFrom(final ViewerPane viewerPane, Collection<Workflow> workflows,
                                         Collection<Attribute> starters)
    {
        ApplicationFrame frame = Application.getDefaultApplication().getFocusFrame();
        
        try
        {
            Workflow wf = null;
            
            // Null or empty leads to the information dialog; exactly one workflow is used without
            // asking; more than one goes through chooseWorkflowFrom.
            if ((workflows != null) && !workflows.isEmpty())
            {
                if (workflows.size() > 1)
                {
                    //multiple workflows declared => choose one workflow
                    wf = chooseWorkflowFrom(frame, workflows);
                }
                else
                {
                    //one workflow declared => no need to choose
                    wf = workflows.iterator().next();
                }
                
                if (wf != null)
                {
                    // The factory comes from the chosen workflow itself, because this entry point
                    // receives none, and it is cast to IVSOFactoryClient.
                    IVSOFactoryClient factory = (IVSOFactoryClient) wf.getFactory();
                    
                    // The starter attributes are passed into the execution, unlike startWorkflow,
                    // which passes null.
                    WorkflowToken token = Action_ExecuteWorkflow.executeWorkflow(viewerPane, wf, factory, false, starters);

                    // Here the run is followed in a waiting dialog for the token instead of
                    // through the viewer selection.
                    final WorkflowExecutionWaitingDialog waitingDialog = new WorkflowExecutionWaitingDialog(viewerPane, token);
                    waitingDialog.setVisible(true);
                }
            }
            else
            {
                Frame f = UIUtils.getParentFrame(viewerPane);
                String text = viewerPane.getResourceString("NO_WORKFLOW_ASSOCIATED_TEXT");
                String header = viewerPane.getResourceString("NO_WORKFLOW_ASSOCIATED_HEADER");

                DialogHelper.infoDialog(f, header, text);
            }
        }
        catch (Exception e)
        {
            viewerPane.errorHandler(e);
        }        
    }

    private static Workflow chooseWorkflowFrom(ApplicationFrame frame, Collection<Workflow> workflows)
                                        throws RemoteException, DunesServerException
    {
        // Unlike chooseWorkflow, this panel lists only the workflows passed in, not a factory-wide
        // search.
        WorkflowListPanel list = new WorkflowListPanel();

        list.setElements(workflows);

        GenericChooser chooser = new GenericChooser(list, false, _localizator.getResourceString("CHOOSE_WORKFLOW_FOR_EXECUTE"));

        Collection result = chooser.show(frame);

        if ((result != null) && (result.size() > 0))
        {
            Iterator iter = result.iterator();

            if (iter.hasNext())
            {
                Workflow wf = (Workflow) iter.next();

                return wf;
            }
        }

        return null;
    }
}

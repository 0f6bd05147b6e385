/*
 * Creates a scheduled task: the user picks one workflow in a chooser, and it is handed to
 * Action_ScheduleWorkflow with the frame's viewer pane, the factory and the change-user flag.
 * Cancelling does nothing, and any exception is shown through the frame's viewer pane.
 */
package ch.dunes.vso.app.controller;

import ch.dunes.gui.application.ApplicationFrame;
import ch.dunes.model.client.VSOFactoryClient;
import ch.dunes.model.workflow.Workflow;
import ch.dunes.util.DunesServerException;
import ch.dunes.util.Localizator;
import ch.dunes.vso.app.VSOApplicationFrame;
import ch.dunes.vso.chooser.GenericChooser;
import ch.dunes.vso.list.WorkflowFinderListPanel;

import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Iterator;

public class Action_CreateTask {
	
	/**
	 * Texts come from the VSO bundle, loaded through this class's class loader.
	 */
	protected static Localizator _localizator = new Localizator (
			Action_CreateTask.class.getClassLoader(),
			"ch/dunes/vso/app/resources/VSO" );

	public static void createTask( VSOApplicationFrame frame, VSOFactoryClient factory, boolean changeUser )
	{
		try
		{
			Workflow wf = null;
			wf = chooseWorkflow( frame, factory );
			if ( wf != null )
			{
				// Scheduling, including any further dialogs, is left entirely to
				// Action_ScheduleWorkflow.
				Action_ScheduleWorkflow.scheduleWorkflow( frame.getViewerPane(), wf, factory, changeUser );
			}
		}
		catch ( Exception e )
		{
			frame.getViewerPane().errorHandler( e );
		}
	}
	
	/**
	 * Only the first selected workflow is used; a null or empty result gives null.
	 */
	private static Workflow chooseWorkflow( ApplicationFrame frame, VSOFactoryClient factory )
		throws RemoteException, DunesServerException
	{
		WorkflowFinderListPanel list = new WorkflowFinderListPanel();
		list.setVSOFactory( factory );
		GenericChooser chooser = new GenericChooser( list, false,
				_localizator.getResourceString( "CHOOSE_WORKFLOW_FOR_TASK" ) );
		Collection result = chooser.show( frame );
		if ( result != null && result.size() > 0 )
		{
			Iterator iter = result.iterator();
			if ( iter.hasNext() )
			{
				Workflow wf = (Workflow) iter.next();
				return wf;
			}
		}
		return null;
	}
}

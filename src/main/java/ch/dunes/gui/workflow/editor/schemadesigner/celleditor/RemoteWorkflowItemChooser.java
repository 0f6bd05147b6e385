/*
 * Lets the user pick a local or remote workflow and turns it into a sub-elements figure inside the
 * workflow being edited. It returns null when nothing is chosen.
 */
package ch.dunes.gui.workflow.editor.schemadesigner.celleditor;

import ch.dunes.gui.workflow.editor.plugin.SubElementsFigureCreatorHelper;
import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.workflow.Workflow;
import ch.dunes.vso.chooser.WorkowAndRemoteWorkflowChooser;

import com.vmware.o11n.workflow.schemadesigner.figures.WorkflowItemSubElementsFigure;

import java.awt.Window;
import java.util.Collection;

import javax.swing.FocusManager;

public class RemoteWorkflowItemChooser {

	public static WorkflowItemSubElementsFigure createWorkflowItemSubElementsFigure(
			final Workflow currentWorkflow) {
		
		IVSOFactoryClient factory = 	(IVSOFactoryClient) currentWorkflow
		.getFactory();
		
		Workflow workflow = null;		
		Window win = FocusManager.getCurrentManager().getFocusedWindow();

		WorkowAndRemoteWorkflowChooser chooser = new WorkowAndRemoteWorkflowChooser(
				factory, false);

		// Starts the chooser with the current factory's user token.
		chooser.setUserToken(factory.getUserToken());
		Collection result = chooser.show(win);
		if (result != null && result.size() > 0) {
			workflow = (Workflow) result.iterator().next();
		}
		
		// add workflow
		if (workflow != null) {
			
			// A local pick needs only the two workflows; a remote pick also passes the chooser's
			// server URI and the user name and password from its token, with the password turned
			// into a String.
			if (chooser.isLocal()) {
				WorkflowItemSubElementsFigure figure =
					SubElementsFigureCreatorHelper.createFigureFromWorkflow(
						currentWorkflow, workflow);				
				return figure;
			} else {
				WorkflowItemSubElementsFigure figure =
					SubElementsFigureCreatorHelper.createFigureFromWorkflow(
						currentWorkflow, workflow, chooser.getRemoteServerUri(),
						chooser.getUserToken().getUserName(), new String(chooser.getUserToken()
							.getPassword()));

				return figure;
			}
		}
		
		// Reached when the chooser returned nothing.
		return null;
	}
}

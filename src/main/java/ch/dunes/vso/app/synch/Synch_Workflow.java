/*
 * Copies one Workflow from the source side to the target side for commit or update, or deletes the
 * local Workflow for delete. Commit uses local as source and remote as target, and update reverses
 * them. The source content and version history are loaded, cloned onto the existing or newly built
 * target, and imported through the target factory. When the target is new, it is placed in a
 * category on the target side that is built from the source's category stack.
 */
package ch.dunes.vso.app.synch;

import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.dunes.ContentSignature;
import ch.dunes.model.dunes.VersionHistory;
import ch.dunes.model.pkg.CategoryElement;
import ch.dunes.model.pkg.impexp.PackageImporterHelper;
import ch.dunes.model.workflow.Workflow;
import ch.dunes.model.workflow.WorkflowHelper;

public class Synch_Workflow extends SynchronizerProcess
{
	public Synch_Workflow(Synchronizer synch)
	{
		super(synch);
	}

	/**
	 * Synchronizes the local and remote elements of a Workflow.
	 * <p>TODO: handle SynchronizerAction.merge action
	 * 
	 * @param local Local Workflow.
	 * @param remote Remote Workflow.
	 * @param action Synchronization action.
	 */
	@Override
	public void synchronize(Object local, Object remote, SynchronizerAction action) throws SynchronizerException
	{
		Workflow sourceWorkflow = (Workflow)local;
		Workflow targetWorkflow = (Workflow)remote;
		Workflow s = null;
		Workflow t = null;
		IVSOFactoryClient fs = null;
		IVSOFactoryClient ft = null;
		
		try 
		{
			// Each Workflow is paired with the factory of its own side, so category lookup,
			// signature and import each use the right connection.
			if (action == SynchronizerAction.commit)
			{
				s = sourceWorkflow;
				fs = synchronizer.getLocalFactory();
				t = targetWorkflow;
				ft = synchronizer.getRemoteFactory();
			}
			else if (action == SynchronizerAction.update)
			{
				s = targetWorkflow;
				fs = synchronizer.getRemoteFactory();
				t = sourceWorkflow;
				ft = synchronizer.getLocalFactory();
			}
			else if (action == SynchronizerAction.delete)
			{
				((IVSOFactoryClient)sourceWorkflow.getFactory()).deleteWorkflow(sourceWorkflow);
			}
			
			// s stays null for delete, none and merge, so those actions import nothing.
			if (s != null)
			{
				s.loadContent();
				s.getVersionHistory().loadItemsContent();
				
				// *** Create target parent items if needed ***
				CategoryElement[] cat = PackageImporterHelper.findCategoryStackForObject(s, fs);

				if (t != null)
				{
					t.loadContent();
					t.getVersionHistory();
					
					WorkflowHelper.cloneWorkflow(s, t);
				}
				else
				{
					// A new target gets the source id and empty content, then a category id from
					// the target factory based on the stack found on the source side.
					t = new Workflow(s.getId());
					t.initWorkflowContent();
					
					String categoryId = PackageImporterHelper.getOrCreateWorkflowCategoryWithStack(ft, cat);
					WorkflowHelper.cloneWorkflow(s, t);
					t.setWorkflowCategoryId(categoryId);
				}
				
				// *** Version history ***
				VersionHistory vh = new VersionHistory(null);
				// The import receives a new history that holds the source items, not the source
				// history object.
				vh.setVersionHistoryItems(s.getVersionHistory().getVersionHistoryItems());
				
				// *** Then Workflow ***
				t.getWorkflowContent().setXmlContent(s.getWorkflowContent().getXmlContent());
				
				ContentSignature cs = createFakeContentSignature(s.getWorkflowContent(), fs);
				// The import returns the stored Workflow, which replaces t so the insertion notice
				// refers to it.
				t = ft.importWorkflow(t, t.getWorkflowContent(), vh, cs);
				
				ft.getServerObject().objectInserted(t);
			}
		}
		catch (Exception ex)
		{
			// Any failure inside the try is wrapped in a SynchronizerException for the caller.
			throw new SynchronizerException(ex);
		}
	}

}

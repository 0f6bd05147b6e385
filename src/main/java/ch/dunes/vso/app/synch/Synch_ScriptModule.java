/*
 * Carries one script module between the local and remote factories of a Synchronizer according to
 * the action. Commit copies local onto remote, update copies remote onto local, delete removes the
 * local module, and any other action does nothing. A copy loads the source content and history,
 * then clones it into the existing target or into a new module with the same id and a category
 * matching the source's path. The script text is copied, and the target is imported with the
 * source history and a signature from createFakeContentSignature. Failures come out as
 * SynchronizerException.
 */
package ch.dunes.vso.app.synch;

import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.dunes.ContentSignature;
import ch.dunes.model.dunes.ScriptModule;
import ch.dunes.model.dunes.ScriptModuleHelper;
import ch.dunes.model.dunes.VersionHistory;
import ch.dunes.model.pkg.CategoryElement;
import ch.dunes.model.pkg.impexp.PackageImporterHelper;

/**
 * 
 * @see Synchronizer
 * 
 */
public class Synch_ScriptModule extends SynchronizerProcess {

	public Synch_ScriptModule(Synchronizer synch) {
		super(synch);
	}

	public void synchronize(Object local, Object remote,
			SynchronizerAction action) throws SynchronizerException {

		// These casts precede the try, so a wrong type escapes as ClassCastException.
		ScriptModule wLocal = (ScriptModule) local;
		ScriptModule wRemote = (ScriptModule) remote;

		ScriptModule source = null;
		ScriptModule target = null;

		IVSOFactoryClient sourceFactory = null;
		IVSOFactoryClient targetFactory = null;

		try {
			if (action == SynchronizerAction.commit) { // source = wLocal
				source = wLocal;
				sourceFactory = synchronizer.getLocalFactory();

				// target = wRemote
				target = wRemote;
				targetFactory = synchronizer.getRemoteFactory();

			} else if (action == SynchronizerAction.update) { // target =
																// wLocal
				source = wRemote;
				sourceFactory = synchronizer.getRemoteFactory();

				target = wLocal;
				targetFactory = synchronizer.getLocalFactory();
			} else if (action == SynchronizerAction.delete) {
				IVSOFactoryClient factory = (IVSOFactoryClient) wLocal
						.getFactory();
				// Uses the local module's own factory, so a null local module fails here.
				factory.deleteScriptModule(wLocal);
			}

			if (source != null) {

				source.loadContent();
				source.getVersionHistory().loadItemsContent();

				// ------------- source CATEGORY ------------------------
				CategoryElement[] cat = PackageImporterHelper
						.findCategoryStackForObject(source, sourceFactory);

				if (target != null) {
					// basic update part
					target.loadContent();
					VersionHistory history = target.getVersionHistory();
					ScriptModuleHelper.cloneScriptModule(source, target);				
				} else {
					// skeleton creation part
					target = new ScriptModule(source.getId());
					// A new module gets empty content before cloning fills it.
					target.initScriptModuleContent();

					ScriptModuleHelper.cloneScriptModule(source, target);
					// Here the category is resolved after cloning and assigned last, so the clone
					// cannot replace it.
					String categoryId = PackageImporterHelper
							.getOrCreateScriptModuleCategoryWithStack(
									targetFactory, cat);							
					target.setScriptModuleCategoryId(categoryId);
				}

				/*
				 * Import the target with the source version history and a
				 * "fake" content signature.
				 */

				VersionHistory history = new VersionHistory(null);
				history.setVersionHistoryItems(source.getVersionHistory()
						.getVersionHistoryItems());
				// The script text is copied explicitly right before the import.
				target.getScriptModuleContent().setScript(source.getScriptModuleContent().getScript());
				ContentSignature signature = createFakeContentSignature(source
						.getScriptModuleContent(), sourceFactory);
				target = targetFactory.importScriptModule(target,
						target.getScriptModuleContent(), history, signature);
				// The module returned by the import is the one announced as inserted.
				targetFactory.getServerObject().objectInserted(target);
			}

		} catch (Exception ex) {
			throw new SynchronizerException(ex);
		}

	}

	protected void copyScriptModule(ScriptModule source, ScriptModule target) {
		
	}

}

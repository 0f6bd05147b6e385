/*
 * Carries one resource element between the local and remote factories of a Synchronizer according
 * to the action. Commit copies local onto remote and update copies remote onto local; delete
 * removes the local element, and other actions do nothing. A copy clones the loaded source into
 * the existing target, or into a new element with the same id placed in a category matching the
 * source's path. It then copies the raw content and imports the target with the source's history
 * and a signature from createFakeContentSignature. Errors are wrapped in SynchronizerException.
 */
package ch.dunes.vso.app.synch;

import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.dunes.ContentSignature;
import ch.dunes.model.dunes.VersionHistory;
import ch.dunes.model.pkg.CategoryElement;
import ch.dunes.model.pkg.impexp.PackageImporterHelper;
import ch.dunes.model.resource.ResourceElement;
import ch.dunes.model.resource.ResourceElementHelper;

public class Synch_ResourceElement extends SynchronizerProcess {

	public Synch_ResourceElement(Synchronizer synch) {
		super(synch);
	}

	public void synchronize(Object local, Object remote,
			SynchronizerAction action) throws SynchronizerException {

		// Cast before the try, so a wrong type is thrown as ClassCastException rather than
		// wrapped.
		ResourceElement wLocal = (ResourceElement) local;
		ResourceElement wRemote = (ResourceElement) remote;

		ResourceElement source = null;
		ResourceElement target = null;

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
				// Uses the local element's own factory and requires a non-null local element.
				factory.deleteResourceElement(wLocal);
			}

			if (source != null) {

				source.loadContent();
				// History items must be loaded here because their list is handed to the import
				// below.
				source.getVersionHistory().loadItemsContent();

				// ------------- source CATEGORY ------------------------
				CategoryElement[] cat = PackageImporterHelper
						.findCategoryStackForObject(source, sourceFactory);

				if (target != null) {
					// basic update part
					target.loadContent();
					VersionHistory history = target.getVersionHistory();
					ResourceElementHelper.cloneResourceElement(source, target);
				} else {
					// skeleton creation part
					target = new ResourceElement(source.getId());
					// Empty content is created first so cloning has a content object to fill.
					target.initContent();
					String categoryId = PackageImporterHelper
							.getOrCreateResourceElementCategoryWithStack(
									targetFactory, cat);
					ResourceElementHelper.cloneResourceElement(source, target);
					// Set after cloning so the target-side category is the one imported.
					target.setResourceElementCategoryId(categoryId);
				}

				/*
				 * Import the target with the source version history and a
				 * "fake" content signature.
				 */

				VersionHistory history = new VersionHistory(null);
				history.setVersionHistoryItems(source.getVersionHistory()
						.getVersionHistoryItems());
				// Content is copied with setContent, not as XML as in the other element types.
				target.getResourceElementContent().setContent(
						source.getResourceElementContent().getContent());
				ContentSignature signature = createFakeContentSignature(source
						.getResourceElementContent(), sourceFactory);
				target = targetFactory.importResourceElement(target, target
						.getResourceElementContent(), history, signature);
				// The element returned by the import is the one announced as inserted.
				targetFactory.getServerObject().objectInserted(target);
			}

		} catch (Exception ex) {
			throw new SynchronizerException(ex);
		}

	}

}

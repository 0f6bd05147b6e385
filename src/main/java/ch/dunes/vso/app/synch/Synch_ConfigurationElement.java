/*
 * Carries one configuration element between the local and remote factories of a Synchronizer
 * according to a SynchronizerAction. Commit copies local onto remote, update copies remote onto
 * local, and delete removes the local element; other actions change nothing here. A copy loads the
 * source content and history items and finds its category path. It then clones the source into the
 * existing target, or into a new element with the same id placed in a matching category. Finally
 * it imports the target with the source history and a signature from createFakeContentSignature,
 * and tells the server object about the result. Any exception is rethrown wrapped in
 * SynchronizerException.
 */
package ch.dunes.vso.app.synch;

import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.configuration.ConfigurationElement;
import ch.dunes.model.configuration.ConfigurationElementHelper;
import ch.dunes.model.configuration.ConfigurationImportOptions;
import ch.dunes.model.dunes.ContentSignature;
import ch.dunes.model.dunes.VersionHistory;
import ch.dunes.model.pkg.CategoryElement;
import ch.dunes.model.pkg.impexp.PackageImporterHelper;

/**
 * 
 * @see Synchronizer
 * 
 */
public class Synch_ConfigurationElement extends SynchronizerProcess {

	public Synch_ConfigurationElement(Synchronizer synch) {
		super(synch);
	}

	public void synchronize(Object local, Object remote,
			SynchronizerAction action) throws SynchronizerException {

		// These casts run before the try block, so a wrong type escapes as ClassCastException
		// instead of SynchronizerException.
		ConfigurationElement wLocal = (ConfigurationElement) local;
		ConfigurationElement wRemote = (ConfigurationElement) remote;

		ConfigurationElement source = null;
		ConfigurationElement target = null;

		IVSOFactoryClient sourceFactory = null;
		IVSOFactoryClient targetFactory = null;

		try {
			// Source and target are set only for commit and update, so only those two actions
			// reach the import below.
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
				// Delete goes through the local element's own factory, not the synchronizer's, and
				// needs a non-null local element.
				IVSOFactoryClient factory = (IVSOFactoryClient) wLocal
						.getFactory();
				factory.deleteConfigurationElement(wLocal);
			}

			if (source != null) {

				// Content and history items are loaded first because the clone, the category
				// lookup and the import all read them from the source.
				source.loadContent();
				source.getVersionHistory().loadItemsContent();

				// ------------- source CATEGORY ------------------------
				CategoryElement[] cat = PackageImporterHelper
						.findCategoryStackForObject(source, sourceFactory);

				if (target != null) {
					// basic update part
					target.loadContent();
					VersionHistory history = target.getVersionHistory();
					ConfigurationElementHelper.cloneConfigurationElement(
							source, target);
				} else {
					// skeleton creation part
					target = new ConfigurationElement(source.getId());
					// The new element keeps the source id and gets empty content before cloning
					// fills it.
					target.initContent();
					String categoryId = PackageImporterHelper
							.getOrCreateConfigurationElementCategoryWithStack(
									targetFactory, cat);
					ConfigurationElementHelper.cloneConfigurationElement(
							source, target);
					// Set after cloning, so the category found or created on the target side is
					// the one that gets imported.
					target.setConfigurationElementCategoryId(categoryId);
				}

				/*
				 * Import the target with the source version history and a
				 * "fake" content signature.
				 */

				VersionHistory history = new VersionHistory(null);
				// The fresh history takes the source's item list, so the target is imported with
				// the source's versions.
				history.setVersionHistoryItems(source.getVersionHistory()
						.getVersionHistoryItems());
				target.getConfigurationElementContent().setXmlContent(
						source.getConfigurationElementContent().getXmlContent());
				ContentSignature signature = createFakeContentSignature(source
						.getConfigurationElementContent(), sourceFactory);
				target = targetFactory.importConfigurationElement(target,
						target.getConfigurationElementContent(), history,
						signature, new ConfigurationImportOptions());
				// The object returned by the import, not the prepared target, is announced as
				// inserted.
				targetFactory.getServerObject().objectInserted(target);
			}

		} catch (Exception ex) {
			throw new SynchronizerException(ex);
		}

	}

}

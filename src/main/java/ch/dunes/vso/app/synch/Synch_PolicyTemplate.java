/*
 * Carries one policy template between the local and remote factories of a Synchronizer according
 * to the action. Commit copies local onto remote, update copies remote onto local, and delete
 * removes the local template; other actions leave both sides untouched. A copy loads the source
 * content and history, then clones it into the existing target or into a new template with the
 * same id placed in a matching category. It copies the XML content, then imports the target with
 * the source history and a signature from createFakeContentSignature. Failures are rethrown as
 * SynchronizerException.
 */
package ch.dunes.vso.app.synch;

import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.dunes.ContentSignature;
import ch.dunes.model.dunes.PolicyTemplate;
import ch.dunes.model.dunes.PolicyTemplateHelper;
import ch.dunes.model.dunes.VersionHistory;
import ch.dunes.model.pkg.CategoryElement;
import ch.dunes.model.pkg.impexp.PackageImporterHelper;

/**
 * 
 * @see Synchronizer
 * 
 */
public class Synch_PolicyTemplate extends SynchronizerProcess {

	public Synch_PolicyTemplate(Synchronizer synch) {
		super(synch);
	}

	public void synchronize(Object local, Object remote,
			SynchronizerAction action) throws SynchronizerException {

		// These casts sit outside the try, so a wrong type surfaces as ClassCastException.
		PolicyTemplate wLocal = (PolicyTemplate) local;
		PolicyTemplate wRemote = (PolicyTemplate) remote;

		PolicyTemplate source = null;
		PolicyTemplate target = null;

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
				// Uses the local template's own factory and needs a non-null local template.
				factory.deletePolicyTempate(wLocal);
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
					PolicyTemplateHelper.clonePolicyTemplate(source, target);
				} else {
					// skeleton creation part
					target = new PolicyTemplate(source.getId());
					target.initPolicyContent();
					String categoryId = PackageImporterHelper
							.getOrCreatePolicyTemplateCategoryWithStack(
									targetFactory, cat);
					PolicyTemplateHelper.clonePolicyTemplate(source, target);
					// Assigned after cloning, so the target-side category is the one that gets
					// imported.
					target.setPolicyTemplateCategoryId(categoryId);
				}

				/*
				 * Import the target with the source version history and a
				 * "fake" content signature.
				 */

				VersionHistory history = new VersionHistory(null);
				history.setVersionHistoryItems(source.getVersionHistory()
						.getVersionHistoryItems());
				// The XML content is copied explicitly just before the import, for an existing
				// target as well as a new one.
				target.getPolicyContent().setXmlContent(source.getPolicyContent().getXmlContent());
				ContentSignature signature = createFakeContentSignature(source
						.getPolicyContent(), sourceFactory);
				target = targetFactory.importPolicyTemplate(target,
						target.getPolicyContent(), history, signature);
				// The template returned by the import is the one announced as inserted.
				targetFactory.getServerObject().objectInserted(target);	
			}

		} catch (Exception ex) {
			throw new SynchronizerException(ex);
		}

	}

}

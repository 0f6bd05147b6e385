/*
 * Synchronizes one package between the local and remote factories of a Synchronizer. Commit copies
 * local onto remote and update copies remote onto local. The source content is loaded and cloned
 * into the target, which is saved with updatePackageWithContent if it exists, or created with
 * insertNewPackage and reported as inserted. Delete removes the local package through its own
 * factory. Merge builds the union of both packages' elements, keyed by packageable id, and saves
 * it to each package through that side's factory.
 */
package ch.dunes.vso.app.synch;

import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.pkg.Package;
import ch.dunes.model.pkg.PackageElement;
import ch.dunes.model.pkg.PackageHelper;
import ch.dunes.util.URI;

import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * 
 * @see Synchronizer
 * 
 */
public class Synch_Package extends SynchronizerProcess {

	public Synch_Package(Synchronizer synch) {
		super(synch);
	}

	public void synchronize(Object local, Object remote,
			SynchronizerAction action) throws SynchronizerException {

		Package wLocal = (Package) local;
		Package wRemote = (Package) remote;

		Package source = null;
		Package target = null;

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
				factory.deletePackage(wLocal);
			} else if(action == SynchronizerAction.merge) {
				Hashtable<String, URI> byId = new Hashtable();
				Collection<PackageElement> elements = wLocal.getPackageElements();
				for(PackageElement element : elements) {
					// Elements without an object are skipped, so they drop out of both merged
					// lists.
					if(element.getObject() == null) continue;
					String id = element.getObject().getPackageableId();
					// Hashtable rejects a null id or URI with NullPointerException, which ends up
					// wrapped in SynchronizerException.
					byId.put(id, element.getUri());
				}
				elements = wRemote.getPackageElements();
				for(PackageElement element : elements) {
					if(element.getObject() == null) continue;
					String id = element.getObject().getPackageableId();
					// Remote entries are put last, so a shared id keeps the remote URI: local A to
					// u1 and remote A to u2 merge to A to u2.
					byId.put(id, element.getUri());
				}
				Enumeration<String> keys = byId.keys();
				// The merged order follows the Hashtable's key enumeration, not either package's
				// original order.
				Collection<PackageElement>
						newRemoteElements = new Vector(),
						newLocalElements = new Vector();
				while(keys.hasMoreElements()) {
					String id = keys.nextElement();
					URI uri = byId.get(id);
					if(uri == null) continue;
					// Each side gets its own PackageElement objects built from the same URI.
					newRemoteElements.add(new PackageElement(uri));
					newLocalElements.add(new PackageElement(uri));
				}
				wRemote.setPackageElements(newRemoteElements);
				wRemote.savePackageContent(synchronizer.getRemoteFactory());
				wLocal.setPackageElements(newLocalElements);
				wLocal.savePackageContent(synchronizer.getLocalFactory());
			}

			if (source != null) {
				
				// Content is loaded through the package's own factory rather than through
				// sourceFactory.
				source.loadContent(source.getFactory());

				if (target != null) {
					// basic update part
					target.loadContent(target.getFactory());
					PackageHelper.clonePackage(source, target);
					targetFactory.updatePackageWithContent(target, target.getPackageContent());
				} else {
					// skeleton creation part
					target = new Package(source.getId());
					target.initPackageContent();
					PackageHelper.clonePackage(source, target);
					// The package returned by the insert replaces the prepared one before it is
					// announced.
					target  = targetFactory.insertNewPackage(target, target.getPackageContent());
					targetFactory.getServerObject().objectInserted(target);
				}
				
			}

		} catch (Exception ex) {
			throw new SynchronizerException(ex);
		}

	}

}

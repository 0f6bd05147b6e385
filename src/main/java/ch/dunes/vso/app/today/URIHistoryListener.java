/*
 * Callbacks URIHistory invokes on each insertion and removal, with its index, and after a full
 * load.
 */
package ch.dunes.vso.app.today;

import ch.dunes.model.IModelObject;

public interface URIHistoryListener {
	void objectInserted(URIHistory history, int index, IModelObject object);
	void objectRemoved(URIHistory history, int index, IModelObject object);
	void listLoaded(URIHistory history);
}

/*
 * Tracks object ids marked as unnotified, with add, remove, per-id clear and clear-all operations.
 */
package ch.dunes.model.client;

public interface IUnnotifiedManager {

	boolean isObjectUnnotified(Object id);
	
	void addUnnotified(Object id);
	
	void removeUnnotified(Object id);

	void clearUnnotified(Object id);

	void clearAllUnnotified();
	
}

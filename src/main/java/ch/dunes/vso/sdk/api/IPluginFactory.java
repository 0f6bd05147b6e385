package ch.dunes.vso.sdk.api;

import java.util.List;

/**
 * One plug-in session: created by the plug-in adaptor for each server session, it finds the
 * plug-in objects by type and id, by query or by relation. A plug-in that also understands
 * structured queries implements {@link ch.dunes.vso.sdk.api.query.IQuerySupport}.
 */
public interface IPluginFactory {

	/**
	 * Returns the object of the given type and id, or null.
	 */
	Object find(String type, String id);

	/**
	 * Returns the objects of the given type matching the query text (null or empty: all).
	 */
	QueryResult findAll(String type, String query);

	/**
	 * Returns the children of the parent in the named relation; a null parent asks for the
	 * inventory root objects.
	 */
	List<?> findRelation(String parentType, String parentId, String relationName);

	/**
	 * The plug-in may answer Unknown when it cannot tell.
	 */
	HasChildrenResult hasChildrenInRelation(String parentType, String parentId, String relationName);

	void executePluginCommand(String command) throws PluginExecutionException;

	/**
	 * For one object given by type and id; invalidateAll covers all objects.
	 */
	void invalidate(String type, String id);

	void invalidateAll();
}

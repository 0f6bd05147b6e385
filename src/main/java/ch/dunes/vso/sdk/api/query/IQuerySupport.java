package ch.dunes.vso.sdk.api.query;

import ch.dunes.vso.sdk.api.HasChildrenResult;
import ch.dunes.vso.sdk.api.QueryResult;

import java.util.List;

/**
 * Implemented by a plug-in factory that understands structured queries: the same calls as
 * {@link ch.dunes.vso.sdk.api.IPluginFactory}, with a filter and a page. A null query
 * specification means "no filter, no paging".
 */
public interface IQuerySupport {

	/**
	 * Each call mirrors the IPluginFactory call of the same name, with the query specification
	 * added last.
	 */
	Object find(String type, String id, QuerySpec querySpec);

	QueryResult findAll(String type, String query, QuerySpec querySpec);

	List<?> findRelation(String parentType, String parentId, String relationName, QuerySpec querySpec);

	/**
	 * May answer Unknown when the plug-in cannot tell.
	 */
	HasChildrenResult hasChildrenInRelation(String parentType, String parentId, String relationName, QuerySpec querySpec);
}

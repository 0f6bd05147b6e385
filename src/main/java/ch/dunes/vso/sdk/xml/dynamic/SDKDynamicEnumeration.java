/*
 * Describes a type with an open set of values, where any non-null id is accepted as a value whose
 * id and name are the id itself. Searches return an empty result with a total of zero, relations
 * come back empty and report no children, and invalidation does nothing because no object is kept.
 * findForId and fetchObject both rely on the same FinderResult construction.
 */
package ch.dunes.vso.sdk.xml.dynamic;

import ch.dunes.model.sdk.FinderResult;
import ch.dunes.model.type.ConvertorContext;
import ch.dunes.query.DunesQueryResult;
import ch.dunes.vso.sdk.SDKFinder;
import ch.dunes.vso.sdk.SDKModuleDescription;
import ch.dunes.vso.sdk.SDKSession;
import ch.dunes.vso.sdk.api.HasChildrenResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * A type whose values are not listed: any id is a value, named by itself. Nothing can be searched
 * and no plug-in is asked.
 */
public class SDKDynamicEnumeration extends SDKFinder {

	public SDKDynamicEnumeration(SDKModuleDescription module, String type) {
		super(module, type, null);
	}

	@Override
	public String getKind() {
		return "dynamic-enumeration";
	}

	@Override
	public DunesQueryResult find(SDKSession session, String query, ConvertorContext context) {
		// Always an empty vector with a total of zero, whatever the query.
		return new DunesQueryResult(new Vector<Object>(), 0);
	}

	@Override
	public Object findForId(SDKSession session, String id, ConvertorContext context) {
		return fetchObject(session, id);
	}

	@Override
	public Object fetchObject(SDKSession session, String id) {
		if (id == null) {
			return null;
		}
		// Example: id "small" gives a new result of this full type with both id and name set to
		// "small"; a fresh object is built on every call.
		FinderResult result = new FinderResult(getFullType(), id);
		result.set("id", id);
		result.set("name", id);
		return result;
	}

	@Override
	public List<Object> findRelation(SDKSession session, String parentId, String relationName, ConvertorContext context) {
		return new ArrayList<Object>();
	}

	@Override
	public HasChildrenResult hasChildrenInRelation(SDKSession session, String parentId, String relationName) {
		// Always No, consistent with findRelation returning an empty list for any parent and
		// relation.
		return HasChildrenResult.No;
	}

	@Override
	public void invalidate(SDKSession session, String id) {
		// nothing is cached
	}

	@Override
	public void invalidateAll(SDKSession session) {
		// nothing is cached
	}
}

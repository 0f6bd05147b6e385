package ch.dunes.vso.sdk.xml.enumeration;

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
 * A type whose values are listed in the descriptor; they are found without asking the plug-in,
 * always as finder results.
 */
public class SDKFinderEnumeration extends SDKFinder {

	/**
	 * Insertion order is kept and ids are not checked, so with a duplicate id the first entry is
	 * the one found by id.
	 */
	private final List<SDKFinderEnumerationEntry> entries = new ArrayList<SDKFinderEnumerationEntry>();

	public SDKFinderEnumeration(SDKModuleDescription module, String type) {
		super(module, type, null);
	}

	@Override
	public String getKind() {
		return "enumeration";
	}

	public void addEntry(SDKFinderEnumerationEntry entry) {
		entries.add(entry);
	}

	public boolean hasEntry(String id) {
		return getEntry(id) != null;
	}

	public List<SDKFinderEnumerationEntry> getEntries() {
		return entries;
	}

	/**
	 * The entries whose id or name contains the query, ignoring case; all for an empty query.
	 */
	@Override
	public DunesQueryResult find(SDKSession session, String query, ConvertorContext context) {
		// A null query counts as empty, and every string contains "", so all entries match.
		String text = query == null ? "" : query.toLowerCase();
		Vector<Object> found = new Vector<Object>();
		for (SDKFinderEnumerationEntry entry : entries) {
			// Case-insensitive substring match; the query "Lin" matches the id "linux". The name
			// falls back to the id, so an entry without a name is matched on its id twice.
			if (entry.getId().toLowerCase().contains(text) || entry.getName().toLowerCase().contains(text)) {
				// Each match becomes a new finder result; the entry itself is not returned.
				found.add(entry.toFinderResult(getFullType()));
			}
		}
		// The total is the number of results returned; there is no paging.
		return new DunesQueryResult(found, found.size());
	}

	@Override
	public Object findForId(SDKSession session, String id, ConvertorContext context) {
		return fetchObject(session, id);
	}

	@Override
	public Object fetchObject(SDKSession session, String id) {
		// An unknown or null id gives null.
		SDKFinderEnumerationEntry entry = getEntry(id);
		return entry == null ? null : entry.toFinderResult(getFullType());
	}

	@Override
	public List<Object> findRelation(SDKSession session, String parentId, String relationName, ConvertorContext context) {
		return new ArrayList<Object>();
	}

	@Override
	public HasChildrenResult hasChildrenInRelation(SDKSession session, String parentId, String relationName) {
		return HasChildrenResult.No;
	}

	@Override
	public void invalidate(SDKSession session, String id) {
		// the values come from the descriptor, nothing is cached
	}

	@Override
	public void invalidateAll(SDKSession session) {
		// the values come from the descriptor, nothing is cached
	}

	private SDKFinderEnumerationEntry getEntry(String id) {
		for (SDKFinderEnumerationEntry entry : entries) {
			// Exact, case-sensitive comparison, unlike the matching in find.
			if (entry.getId().equals(id)) {
				return entry;
			}
		}
		return null;
	}

	/**
	 * Entries are their own finder results.
	 */
	@Override
	public FinderResult convertToResult(Object object) {
		// Anything that is not an entry is cast to FinderResult; null passes through as null,
		// other types throw ClassCastException.
		return object instanceof SDKFinderEnumerationEntry ? ((SDKFinderEnumerationEntry) object).toFinderResult(getFullType()) : (FinderResult) object;
	}
}

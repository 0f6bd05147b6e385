package ch.dunes.vso.sdk.api;

import java.util.ArrayList;
import java.util.List;

/**
 * Result of a plug-in findAll: the objects found and the total count of matching objects, or -1
 * when the plug-in stopped before it knew the total (the result is truncated).
 */
public class QueryResult {

	private final List<Object> elements;
	private final long totalCount;

	public QueryResult() {
		this(null);
	}

	/**
	 * A null list gives an empty, complete result.
	 */
	public QueryResult(List<Object> elements) {
		// The total is the list size, so the result counts as complete.
		this(elements, elements == null ? 0 : elements.size());
	}

	public QueryResult(List<Object> elements, long totalCount) {
		// A null list becomes empty, so getElements never returns null.
		this.elements = elements != null ? elements : new ArrayList<Object>();
		this.totalCount = totalCount;
	}

	public List<Object> getElements() {
		return elements;
	}

	public long getTotalCount() {
		return totalCount;
	}

	public boolean isPartialResult() {
		// Partial when the total is unknown (negative) or larger than what came back, e.g. 50
		// elements of 200.
		return totalCount < 0 || totalCount > elements.size();
	}
}

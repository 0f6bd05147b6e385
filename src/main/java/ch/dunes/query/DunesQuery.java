package ch.dunes.query;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A query: the tree the objects must match, and the most objects to return (-1: no limit).
 */
public class DunesQuery implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final int NO_LIMIT = -1;

    private QueryElement queryElement;
    /**
     * The limit is fixed at construction. Only the tree can change later.
     */
    private final int queryMaxCount;

    /**
     * A query without tree yet (set it with setQueryElement) and without limit.
     */
    public DunesQuery() {
        this(null, NO_LIMIT);
    }

    public DunesQuery(QueryElement queryElement) {
        this(queryElement, NO_LIMIT);
    }

    public DunesQuery(QueryElement queryElement, long queryMaxCount) {
        this.queryElement = queryElement;
        // A negative count, or one above Integer.MAX_VALUE, becomes no limit: 5000000000 gives -1.
        // A count of 0 returns nothing but still counts matches.
        this.queryMaxCount = queryMaxCount < 0 || queryMaxCount > Integer.MAX_VALUE ? NO_LIMIT : (int) queryMaxCount;
    }

    public QueryElement getQueryElement() {
        return queryElement;
    }

    public void setQueryElement(QueryElement queryElement) {
        this.queryElement = queryElement;
    }

    public int getQueryMaxCount() {
        return queryMaxCount;
    }

    /**
     * Runs the query on the candidates: the matching ones (all when there is no tree), at most the
     * max count, in the candidates' order; the total count is the number of matches.
     */
    public DunesQueryResult apply(Collection<?> candidates) {
        List<Object> elements = new ArrayList<Object>();
        int total = 0;
        for (Object candidate : candidates) {
            // A null tree matches every candidate.
            if (queryElement == null || queryElement.matches(candidate)) {
                total++;
                // Matches past the limit are still counted, so the total exceeds the returned size
                // and the result reads as partial.
                if (queryMaxCount == NO_LIMIT || elements.size() < queryMaxCount) {
                    elements.add(candidate);
                }
            }
        }
        return new DunesQueryResult(elements, total);
    }

    @Override
    public String toString() {
        // The limit is shown only when set: "name == 'a' max 10".
        return String.valueOf(queryElement) + (queryMaxCount == NO_LIMIT ? "" : " max " + queryMaxCount);
    }
}

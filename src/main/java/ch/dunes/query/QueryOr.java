/*
 * Combines two query nodes so that an object matches when at least one of them matches. toString
 * wraps the pair in parentheses, so nesting stays visible in the query text.
 */
package ch.dunes.query;

/**
 * One of the elements holds at least.
 */
public class QueryOr extends QueryElement {

    private static final long serialVersionUID = 1L;

    private final QueryElement left;
    private final QueryElement right;

    public QueryOr(QueryElement left, QueryElement right) {
        this.left = left;
        this.right = right;
    }

    public QueryElement getLeft() {
        return left;
    }

    public QueryElement getRight() {
        return right;
    }

    @Override
    public boolean matches(Object object) {
        // Short-circuits: right is not evaluated once left matches.
        return left.matches(object) || right.matches(object);
    }

    @Override
    public String toString() {
        return "(" + left + " or " + right + ")";
    }
}

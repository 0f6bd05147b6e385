/*
 * Combines two query nodes so that an object matches only when both match. toString wraps the pair
 * in parentheses, so nested combinations keep their grouping in the query text.
 */
package ch.dunes.query;

/**
 * Both elements hold.
 */
public class QueryAnd extends QueryElement {

    private static final long serialVersionUID = 1L;

    private final QueryElement left;
    private final QueryElement right;

    public QueryAnd(QueryElement left, QueryElement right) {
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
        // Short-circuits: right is not evaluated when left already fails.
        return left.matches(object) && right.matches(object);
    }

    @Override
    public String toString() {
        return "(" + left + " and " + right + ")";
    }
}

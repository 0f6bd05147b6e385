package ch.dunes.query;

/**
 * A search of the directory: the kinds of entries searched (a mask of the directory's user,
 * group, OU and domain kinds) and a name pattern where '*' stands for any characters. Locally an
 * entry matches on its common name.
 */
public class QueryExpressionLdap extends QueryExpressionLike {

    private static final long serialVersionUID = 1L;

    private final int queryType;

    public QueryExpressionLdap(int queryType, String pattern) {
        // Locally the pattern is matched, case ignored, against the commonName attribute.
        super("commonName", pattern);
        this.queryType = queryType;
    }

    public int getQueryType() {
        return queryType;
    }

    @Override
    public String getOperand() {
        return "ldap";
    }

    /**
     * The name pattern.
     */
    @Override
    public String getQueryString() {
        // The bare pattern, with no attribute or operand. toString adds the type and the quotes.
        return getValue();
    }

    @Override
    public String toString() {
        return "ldap(" + queryType + ") " + quote(getValue());
    }
}

package ch.dunes.query;

/**
 * The attribute, as text, equals the value.
 */
public class QueryExpressionEqual extends QueryExpression {

    private static final long serialVersionUID = 1L;

    public QueryExpressionEqual(String attribute, String value) {
        super(attribute, value);
    }

    @Override
    public String getOperand() {
        // The inherited exact text comparison applies unchanged.
        return "==";
    }
}

package ch.dunes.query;

/**
 * A condition on one attribute: the attribute, an operand and a value. By default an object
 * matches when its attribute, as text, equals the value; the subclasses change the comparison.
 */
public abstract class QueryExpression extends QueryElement {

    private static final long serialVersionUID = 1L;

    private final String attribute;
    private final String value;

    public QueryExpression(String attribute, String value) {
        this.attribute = attribute;
        this.value = value;
    }

    public String getAttribute() {
        return attribute;
    }

    public String getValue() {
        return value;
    }

    /**
     * The operand of the query text ("==", "like", "in"...).
     */
    public abstract String getOperand();

    /**
     * The query text of this condition, e.g. {@code name like '*abc*'}.
     */
    public String getQueryString() {
        // getQueryString gives, for example, name == 'abc'. Quotes inside the value are doubled.
        return attribute + " " + getOperand() + " " + quote(value);
    }

    @Override
    public boolean matches(Object object) {
        return accept(attributeValue(object, attribute));
    }

    /**
     * Whether the attribute value (null when the object has none) satisfies this condition.
     */
    protected boolean accept(Object attributeValue) {
        // A missing value matches only a null condition value. Otherwise the text comparison is
        // exact and case-sensitive, and Integer 5 matches "5".
        return attributeValue == null ? value == null : String.valueOf(attributeValue).equals(value);
    }

    @Override
    public String toString() {
        return getQueryString();
    }

    static String quote(String text) {
        // For example, it's gives 'it''s'. Null is written bare, so it differs from the text
        // 'null'.
        return text == null ? "null" : "'" + text.replace("'", "''") + "'";
    }
}

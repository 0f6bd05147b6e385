/*
 * Matches an attribute against a list of texts. The constructor turns each value into text once,
 * accept turns the attribute value into text the same way and looks it up, and getQueryString
 * lists the quoted values.
 */
package ch.dunes.query;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The attribute, as text, is one of the values.
 */
public class QueryExpressionIn extends QueryExpression {

    private static final long serialVersionUID = 1L;

    private final List<String> values = new ArrayList<String>();

    public QueryExpressionIn(String attribute, Collection<?> values) {
        // The single value of the superclass stays null; the list holds the values instead.
        super(attribute, null);
        for (Object each : values) {
            // Null entries stay null, so an object whose attribute is null matches when the list
            // contains null.
            this.values.add(each == null ? null : String.valueOf(each));
        }
    }

    public List<String> getValues() {
        return values;
    }

    @Override
    public String getOperand() {
        return "in";
    }

    @Override
    public String getQueryString() {
        StringBuilder text = new StringBuilder(getAttribute()).append(" in (");
        // Example: values 1 and it's give x in ('1', 'it''s').
        for (int i = 0; i < values.size(); i++) {
            text.append(i == 0 ? "" : ", ").append(quote(values.get(i)));
        }
        return text.append(")").toString();
    }

    @Override
    protected boolean accept(Object attributeValue) {
        return values.contains(attributeValue == null ? null : String.valueOf(attributeValue));
    }
}

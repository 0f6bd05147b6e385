package ch.dunes.query;

import java.util.regex.Pattern;

/**
 * The attribute, as text, matches a pattern where '*' stands for any characters (none included);
 * case is ignored. A pattern without '*' must match the whole text.
 */
public class QueryExpressionLike extends QueryExpression {

    private static final long serialVersionUID = 1L;

    /**
     * The pattern is not serialized. It is rebuilt on the first accept after deserialization.
     */
    private transient Pattern pattern;

    public QueryExpressionLike(String attribute, String pattern) {
        super(attribute, pattern);
    }

    @Override
    public String getOperand() {
        return "like";
    }

    @Override
    protected boolean accept(Object attributeValue) {
        // A null value or a null pattern never matches.
        if (attributeValue == null || getValue() == null) {
            return false;
        }
        return getPattern().matcher(String.valueOf(attributeValue)).matches();
    }

    private Pattern getPattern() {
        // Concurrent first calls may each compile it, and they build equal patterns.
        if (pattern == null) {
            pattern = toPattern(getValue());
        }
        return pattern;
    }

    /**
     * The regular expression of a '*' pattern: the other characters stand for themselves.
     */
    static Pattern toPattern(String wildcards) {
        StringBuilder regex = new StringBuilder();
        // The -1 keeps trailing empty parts, so "ab*" becomes \Qab\E.*\Q\E. Pattern.quote is never
        // empty, so every part but the first gets a .* before it.
        for (String part : wildcards.split("\\*", -1)) {
            regex.append(regex.length() == 0 ? "" : ".*").append(Pattern.quote(part));
        }
        // DOTALL lets * span line breaks. matches requires the whole text to match.
        return Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    }
}

package ch.dunes.model.presentation;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Fills the placeholders "${...}" of a description with the text its delegate gives for them
 * (the value of a parameter, of an expression...).
 */
public class PresentationDescriptionFormat {

    private static final Pattern PLACEHOLDER = Pattern.compile("\\$\\{([^}]*)\\}");

    private final PresentationDescriptionFormatDelegate delegate;

    public PresentationDescriptionFormat(PresentationDescriptionFormatDelegate delegate) {
        this.delegate = delegate;
    }

    /** The text with each placeholder replaced (null text: null). */
    public String format(String text) {
        if (text == null) {
            return null;
        }
        Matcher m = PLACEHOLDER.matcher(text);
        StringBuffer result = new StringBuffer();
        while (m.find()) {
            // quoteReplacement makes "$" and "\" in the delegate's text literal. String.valueOf
            // turns a null result into "null".
            m.appendReplacement(result, Matcher.quoteReplacement(String.valueOf(delegate.convertTextArgument(m.group(1)))));
        }
        return m.appendTail(result).toString();
    }
}

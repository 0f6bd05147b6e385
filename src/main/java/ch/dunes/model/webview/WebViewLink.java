package ch.dunes.model.webview;

import ch.dunes.model.Attribute;

/**
 * A named link of a web view to a value or object its pages use (getValue gives the object).
 */
public abstract class WebViewLink extends Attribute {

    private static final long serialVersionUID = 1L;

    /**
     * Readers make every link a WebViewLinkDunesObject, whatever its type.
     */
    protected WebViewLink(String name, String type) {
        super(name, type);
    }
}

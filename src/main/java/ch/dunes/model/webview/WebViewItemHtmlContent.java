/*
 * Holds an HTML page of a web view and gives its bytes decoded as UTF-8 text through
 * getStringValue.
 */
package ch.dunes.model.webview;

/**
 * A page of a web view.
 */
public class WebViewItemHtmlContent extends WebViewItem {

    private static final long serialVersionUID = 1L;

    public WebViewItemHtmlContent(String path) {
        super(path);
    }

    public String getStringValue() {
        return getContentAsString();
    }
}

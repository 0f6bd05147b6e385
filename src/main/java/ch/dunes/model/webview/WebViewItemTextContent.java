package ch.dunes.model.webview;

/**
 * A text file (script, plain text...) of a web view.
 */
public class WebViewItemTextContent extends WebViewItem {

    private static final long serialVersionUID = 1L;

    /**
     * Made for other text types, JavaScript and JSON; read as UTF-8.
     */
    public WebViewItemTextContent(String path) {
        super(path);
    }

    public String getStringValue() {
        return getContentAsString();
    }
}

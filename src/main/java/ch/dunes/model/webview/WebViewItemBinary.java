package ch.dunes.model.webview;

/**
 * A file of a web view shown neither as text nor as image.
 */
public class WebViewItemBinary extends WebViewItem {

    private static final long serialVersionUID = 1L;

    /**
     * Made for any type that matches neither a text rule nor the image rule.
     */
    public WebViewItemBinary(String path) {
        super(path);
    }
}

package ch.dunes.model.webview;

/**
 * A style sheet of a web view.
 */
public class WebViewItemCss extends WebViewItem {

    private static final long serialVersionUID = 1L;

    /**
     * Made for the mime type text/css; its text is read as UTF-8.
     */
    public WebViewItemCss(String path) {
        super(path);
    }

    public String getStringValue() {
        return getContentAsString();
    }
}

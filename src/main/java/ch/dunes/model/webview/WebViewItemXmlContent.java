package ch.dunes.model.webview;

/**
 * An XML file of a web view.
 */
public class WebViewItemXmlContent extends WebViewItem {

    private static final long serialVersionUID = 1L;

    /**
     * Made for the mime type text/xml; its text is read as UTF-8.
     */
    public WebViewItemXmlContent(String path) {
        super(path);
    }

    public String getStringValue() {
        return getContentAsString();
    }
}

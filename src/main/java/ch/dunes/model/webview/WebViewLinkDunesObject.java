package ch.dunes.model.webview;

/**
 * A link of a web view to an element of the server (or a plain value), by its type.
 */
public class WebViewLinkDunesObject extends WebViewLink {

    private static final long serialVersionUID = 1L;

    /**
     * XmlWebViewLinksReader makes every link it reads of this class.
     */
    public WebViewLinkDunesObject(String name, String type) {
        super(name, type);
    }
}

package ch.dunes.model.webview;

import ch.dunes.model.IVSOFactory;
import ch.dunes.query.DunesQuery;
import ch.dunes.query.QueryExpressionEqual;

import java.util.ArrayList;
import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Checking and copying web views.
 */
public class WebViewHelper {

    private static final Logger log = LoggerFactory.getLogger(WebViewHelper.class);

    /**
     * Static methods only, so there are no instances.
     */
    private WebViewHelper() {
    }

    /**
     * True when no web view but the given one (null for none) is served under the URL folder. When
     * the check cannot be made, the failure is logged and the folder taken as unique.
     */
    public static boolean isUrlPathUnique(String urlFolder, WebView except, IVSOFactory factory) {
        try {
            for (Object found : factory.findForQuery("WebView",
                    new DunesQuery(new QueryExpressionEqual("urlFolder", urlFolder))).getElements()) {
                // With except null, equals is false for every web view found, so any match makes
                // the folder not unique.
                if (!found.equals(except)) {
                    return false;
                }
            }
        } catch (Exception e) {
            log.warn("Unable to check the URL folder " + urlFolder + ": " + e.getMessage(), e);
        }
        return true;
    }

    /**
     * Copies the fields, files and links of a web view into another one whose content is loaded;
     * the target keeps its id.
     */
    public static void cloneWebView(WebView source, WebView target) {
        target.setName(source.getName());
        target.setDescription(source.getDescription());
        target.setVersion(source.getVersion());
        target.setUrlFolder(source.getUrlFolder());
        target.setAllowedOperations(source.getAllowedOperations());
        // New lists, so later adds and removes on the target leave the source alone; the items and
        // links themselves are shared.
        target.setWebViewItems(new Vector<WebViewItem>(source.getWebViewItems()));
        target.setWebViewLinks(new ArrayList<WebViewLink>(source.getWebViewLinks()));
        target.getWebViewContent().setObfuscationOwner(source.getWebViewContent().getObfuscationOwner());
    }
}

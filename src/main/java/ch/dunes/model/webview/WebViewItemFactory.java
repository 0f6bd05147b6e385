package ch.dunes.model.webview;

import ch.dunes.io.FileHelper;
import ch.dunes.model.fileattachment.MimeTypeHelper;

/**
 * Makes the items of web views. The files of a web view are those of its folder but the folder
 * META-INF (which holds the description of the web view) and hidden files (a name starting with
 * ".").
 */
public class WebViewItemFactory {

    /**
     * Holds no state, so the one instance is shared.
     */
    private static final WebViewItemFactory defaultFactory = new WebViewItemFactory();

    public static WebViewItemFactory getDefaultFactory() {
        return defaultFactory;
    }

    public boolean isWebViewFile(String path) {
        // A trailing "/" marks a folder entry; the META-INF test is case sensitive.
        if (path == null || path.length() == 0 || path.endsWith("/") || path.startsWith("META-INF/")) {
            return false;
        }
        // Every segment is checked, so "js/.cache/a.js" is left out as well as ".htaccess".
        for (String name : path.split("/")) {
            if (name.startsWith(".")) {
                return false;
            }
        }
        return true;
    }

    /**
     * An empty item for the path, of the class of its mime type.
     *
     * @param anyFile true to make an item for any path, false for web view files only (null for
     *            others)
     */
    public WebViewItem createItemWithName(String path, boolean anyFile) {
        if (!anyFile && !isWebViewFile(path)) {
            return null;
        }
        String type = MimeTypeHelper.getSharedHelper().getMimeTypeForFileExtension(FileHelper.getExtension(path));
        // The specific text types come before the general "text/" rule; otherwise they would
        // become plain text items.
        if (type.equals("text/html")) {
            return new WebViewItemHtmlContent(path);
        } else if (type.equals("text/css")) {
            return new WebViewItemCss(path);
        } else if (type.equals("text/xml")) {
            return new WebViewItemXmlContent(path);
        } else if (type.startsWith("text/") || type.equals("application/javascript") || type.equals("application/json")) {
            return new WebViewItemTextContent(path);
        } else if (type.startsWith("image/")) {
            return new WebViewItemImage(path);
        }
        return new WebViewItemBinary(path);
    }
}

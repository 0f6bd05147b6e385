package ch.dunes.model.webview;

import ch.dunes.io.ByteArrayHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacks a web view archive (see WebViewArchiver).
 */
public class WebViewUnarchiver {

    /**
     * A new web view (not bound to a factory) with the description, links and files of the
     * archive; its content is the archive.
     */
    public WebView unarchiveWebView(byte[] archive) throws IOException {
        // Made with no id; the cast picks the String constructor, and the description entry sets
        // the id.
        WebView webView = new WebView((String) null);
        // The content must exist before readArchive and setContent use it.
        webView.initWebViewContent();
        readArchive(archive, webView, true);
        // Set only after a whole read, so a bad archive throws before any web view is returned.
        webView.getWebViewContent().setContent(archive);
        return webView;
    }

    /**
     * Adds the links and files of an archive to a web view whose content is loaded, and gives it
     * the description of the archive when asked.
     */
    static void readArchive(byte[] archive, WebView webView, boolean withDescription) throws IOException {
        ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(archive));
        // Entries may come in any order; only the name of each entry decides how it is read.
        for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
            if (entry.getName().equals(WebViewArchiver.INFO_ENTRY)) {
                if (withDescription) {
                    // Without the description the entry is skipped unread; closeEntry passes over
                    // its bytes.
                    readDescription(zip, webView);
                }
            } else if (entry.getName().equals(WebViewArchiver.LINKS_ENTRY)) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                ByteArrayHelper.fillOutputStream(zip, out, 4096);
                XmlWebViewLinksReader reader = new XmlWebViewLinksReader();
                // The parser takes a string, so the entry is read into memory first.
                reader.parseWithContent(new String(out.toByteArray(), StandardCharsets.UTF_8));
                if (reader.hasError()) {
                    throw new IOException("Invalid links in web view archive");
                }
                // Adds to the links the web view already has.
                webView.getWebViewLinks().addAll(reader.getLinks());
            } else if (!entry.isDirectory()) {
                // anyFile true, so hidden files and other META-INF entries become items too, and
                // the item is never null.
                WebViewItem item = WebViewItemFactory.getDefaultFactory().createItemWithName(entry.getName(), true);
                // load leaves the zip open, so the next entry can still be read.
                item.load(zip);
                webView.getWebViewItems().add(item);
            }
            zip.closeEntry();
        }
        zip.close();
    }

    private static void readDescription(ZipInputStream zip, WebView webView) throws IOException {
        Properties info = new Properties();
        // Reads the ISO 8859-1 escaped form that Properties.store writes; a key that is missing
        // gives null.
        info.load(zip);
        webView.setId(info.getProperty("id"));
        webView.setName(info.getProperty("name"));
        webView.setUrlFolder(info.getProperty("url-folder"));
        webView.setDescription(info.getProperty("description"));
        webView.setVersion(info.getProperty("version"));
        webView.setAllowedOperations(info.getProperty("allowed-operations"));
    }
}

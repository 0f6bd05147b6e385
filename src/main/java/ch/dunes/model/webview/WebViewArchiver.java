package ch.dunes.model.webview;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Packs a web view into a zip archive: its description in META-INF/webview.info (properties id,
 * name, url-folder, description, version, allowed-operations), its links in
 * META-INF/attributes.xml (see XmlWebViewLinksWriter) and each of its files at its path. The
 * archive is the content a web view stores, and the form of a web view in a package.
 */
public class WebViewArchiver {

    static final String INFO_ENTRY = "META-INF/webview.info";
    static final String LINKS_ENTRY = "META-INF/attributes.xml";

    /**
     * Entry order is the description, then the links, then one entry per item.
     */
    public byte[] archiveWebView(WebView webView) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        Properties info = new Properties();
        String[][] values = { { "id", webView.getId() }, { "name", webView.getName() },
                { "url-folder", webView.getUrlFolder() }, { "description", webView.getDescription() },
                { "version", webView.getVersion() }, { "allowed-operations", webView.getAllowedOperations() } };
        for (String[] value : values) {
            // Properties rejects null values, so a field that is null is left out and reads back
            // as null when unarchived.
            if (value[1] != null) {
                info.setProperty(value[0], value[1]);
            }
        }
        zip.putNextEntry(new ZipEntry(INFO_ENTRY));
        // store flushes but does not close the zip, and it always writes a timestamp comment line.
        info.store(zip, null);
        zip.closeEntry();
        zip.putNextEntry(new ZipEntry(LINKS_ENTRY));
        zip.write(new XmlWebViewLinksWriter().getXmlLinksFromAttributes(webView.getWebViewLinks())
                .getBytes(StandardCharsets.UTF_8));
        zip.closeEntry();
        for (WebViewItem item : webView.getWebViewItems()) {
            // Two items with the same path, or an item at one of the META-INF entry names, make
            // putNextEntry throw a ZipException for the duplicate entry.
            zip.putNextEntry(new ZipEntry(item.getPath()));
            item.store(zip);
            zip.closeEntry();
        }
        // close writes the end of the zip; the bytes read before it would not form a whole
        // archive.
        zip.close();
        return bytes.toByteArray();
    }
}

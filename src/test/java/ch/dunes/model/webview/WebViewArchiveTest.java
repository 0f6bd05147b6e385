/*
 * Builds a web view holding three files and one workflow link, then checks two paths for keeping
 * it. Archiving and unarchiving must keep its id, name, folder, description, file contents, item
 * classes and links. Writing it to a working directory and importing that directory into another
 * web view must replace, keep and add files as expected. item() creates each item through the
 * default factory from its path and loads its text as UTF-8.
 */
package ch.dunes.model.webview;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class WebViewArchiveTest {

    private static WebViewItem item(String path, String text) throws Exception {
        WebViewItem item = WebViewItemFactory.getDefaultFactory().createItemWithName(path, true);
        item.load(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));
        return item;
    }

    private static WebView webView() throws Exception {
        WebView webView = new WebView("wv1");
        webView.initWebViewContent();
        webView.setName("Portal");
        webView.setUrlFolder("portal");
        // The '=' in the description checks that it survives the archive form.
        webView.setDescription("The = portal");
        // The non-ASCII "é" is loaded as UTF-8 bytes.
        webView.addWebViewItem(item("index.html", "<html>caf\u00e9</html>"), true);
        webView.addWebViewItem(item("css/site.css", "body {}"), true);
        webView.addWebViewItem(item("img/logo.png", "not really a png"), true);
        // index.html is added a second time, and the read-back shows that this later item replaces
        // the first.
        webView.addWebViewItem(item("index.html", "<html>new</html>"), true);
        WebViewLinkDunesObject link = new WebViewLinkDunesObject("start", "Workflow");
        link.setValueAsString("wf-id");
        webView.getWebViewLinks().add(link);
        return webView;
    }

    /**
     * Returns the content of the first item with the given path, or null when no item has it.
     */
    private static String text(WebView webView, String path) {
        for (WebViewItem item : webView.getWebViewItems()) {
            if (item.getPath().equals(path)) {
                return item.getContentAsString();
            }
        }
        return null;
    }

    @Test
    void archiveKeepsDescriptionLinksAndFiles() throws Exception {
        WebView read = new WebViewUnarchiver().unarchiveWebView(new WebViewArchiver().archiveWebView(webView()));

        assertEquals("wv1", read.getId());
        assertEquals("Portal", read.getName());
        assertEquals("portal", read.getUrlFolder());
        assertEquals("The = portal", read.getDescription());
        // Four additions leave three items, because the duplicate path was replaced.
        assertEquals(3, read.getWebViewItems().size());
        assertEquals("<html>new</html>", text(read, "index.html"));
        List<Class<?>> classes = new ArrayList<Class<?>>();
        for (WebViewItem item : read.getWebViewItems()) {
            classes.add(item.getClass());
        }
        // Each file comes back as an item class matching its type: HTML, CSS or image.
        assertTrue(classes.contains(WebViewItemHtmlContent.class));
        assertTrue(classes.contains(WebViewItemCss.class));
        assertTrue(classes.contains(WebViewItemImage.class));
        assertEquals(1, read.getWebViewLinks().size());
        assertEquals("start", read.getWebViewLinks().get(0).getName());
        assertEquals("wf-id", read.getWebViewLinks().get(0).getStringValue());
    }

    @Test
    void workingDirectoryHoldsTheFilesAndLinks(@TempDir File dir) throws Exception {
        // Every item is written under its own path, creating subfolders such as css.
        new WebViewWorkingDirectory(webView(), dir.getAbsolutePath()).createWorkingDirectory(false);
        assertEquals("body {}", new String(Files.readAllBytes(new File(dir, "css/site.css").toPath()), StandardCharsets.UTF_8));
        Files.write(new File(dir, ".hidden").toPath(), new byte[] { 1 });
        // The added dot-file does not raise the count of importable files above three.
        assertEquals(3, WebViewWorkingDirectory.getFileToImport(dir.getAbsolutePath()).size());

        WebView other = new WebView("wv2");
        other.initWebViewContent();
        other.addWebViewItem(item("index.html", "old"), true);
        other.addWebViewItem(item("kept.txt", "kept"), true);
        // Importing returns 3. The directory's index.html replaces the old one, kept.txt stays,
        // and the css and img files are added, making 4 items. The link "start" is also carried
        // over from the directory.
        assertEquals(3, new WebViewWorkingDirectory(other, dir.getAbsolutePath()).importWorkingDirectory());

        assertEquals(4, other.getWebViewItems().size());
        assertEquals("<html>new</html>", text(other, "index.html"));
        assertEquals("kept", text(other, "kept.txt"));
        assertEquals("start", other.getWebViewLinks().get(0).getName());
        assertNull(text(other, ".hidden"));
        // The metadata path is not treated as a web view file.
        assertFalse(WebViewItemFactory.getDefaultFactory().isWebViewFile("META-INF/attributes.xml"));
    }
}

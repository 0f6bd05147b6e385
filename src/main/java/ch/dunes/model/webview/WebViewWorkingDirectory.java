package ch.dunes.model.webview;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Vector;

/**
 * A folder holding the files of a web view, to edit them with other tools: createWorkingDirectory
 * writes the files (and the links, in META-INF/attributes.xml) into the folder,
 * importWorkingDirectory takes them back into the web view.
 */
public class WebViewWorkingDirectory {

    private final WebView webView;
    private final File directory;

    public WebViewWorkingDirectory(WebView webView, String directory) {
        this.webView = webView;
        this.directory = new File(directory);
    }

    /**
     * Writes the files and links of the web view into the folder (created if needed); an existing
     * file is replaced only with overwrite.
     */
    public void createWorkingDirectory(boolean overwrite) throws IOException {
        for (WebViewItem item : webView.getWebViewItems()) {
            // The item path is taken as is, under the folder.
            File file = new File(directory, item.getPath());
            if (overwrite || !file.exists()) {
                // Creates the missing folders of the path; folders that already exist are left as
                // they are.
                file.getParentFile().mkdirs();
                OutputStream out = new FileOutputStream(file);
                try {
                    item.store(out);
                } finally {
                    out.close();
                }
            }
        }
        File links = new File(directory, WebViewArchiver.LINKS_ENTRY);
        // With no links, no file is written and an existing links file stays as it is.
        if (!webView.getWebViewLinks().isEmpty() && (overwrite || !links.exists())) {
            links.getParentFile().mkdirs();
            Files.write(links.toPath(), new XmlWebViewLinksWriter().getXmlLinksFromAttributes(webView.getWebViewLinks())
                    .getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * Takes the web view files of the folder into the web view, each replacing the file of the
     * same path, and the links of the folder when it has some.
     *
     * @return the number of files taken
     */
    public int importWorkingDirectory() throws IOException {
        // Already filtered by isWebViewFile and sorted.
        Vector<File> files = getFileToImport(directory.getAbsolutePath());
        String root = directory.getAbsolutePath();
        for (File file : files) {
            // Path relative to the folder, with '/' separators as in the archive: root "/w" and
            // file "/w/css/a.css" give "css/a.css"; the +1 skips the separator.
            String path = file.getAbsolutePath().substring(root.length() + 1).replace(File.separatorChar, '/');
            // The files are already filtered, so anyFile true only skips a second check.
            WebViewItem item = WebViewItemFactory.getDefaultFactory().createItemWithName(path, true);
            load(item, file);
            webView.addWebViewItem(item, true);
        }
        File links = new File(directory, WebViewArchiver.LINKS_ENTRY);
        // Without a links file the web view keeps its links.
        if (links.isFile()) {
            XmlWebViewLinksReader reader = new XmlWebViewLinksReader();
            reader.parseWithContent(new String(Files.readAllBytes(links.toPath()), StandardCharsets.UTF_8));
            if (reader.hasError()) {
                throw new IOException("Invalid links file " + links);
            }
            // Replaces the links as a whole, whereas unarchiving adds to them.
            webView.setWebViewLinks(reader.getLinks());
        }
        // Counts files only, not the links file.
        return files.size();
    }

    /** The web view files under the folder (see WebViewItemFactory.isWebViewFile), sorted. */
    public static Vector<File> getFileToImport(String directory) {
        Vector<File> files = new Vector<File>();
        collect(new File(directory), "", files);
        return files;
    }

    private static void collect(File dir, String prefix, Vector<File> files) {
        File[] children = dir.listFiles();
        // null when the path is not a folder or cannot be listed; nothing is collected then.
        if (children == null) {
            return;
        }
        // Sorted by path name, so the import order is the same on every run.
        java.util.Arrays.sort(children);
        for (File child : children) {
            String path = prefix + child.getName();
            if (child.isDirectory()) {
                // Folders are always entered; isWebViewFile then drops the files under META-INF or
                // hidden folders by their relative path.
                collect(child, path + "/", files);
            } else if (WebViewItemFactory.getDefaultFactory().isWebViewFile(path)) {
                files.add(child);
            }
        }
    }

    /** An item of the file, at its name. */
    public static WebViewItem createWebViewItem(File file) throws IOException {
        // The path is just the file name, so the item is at the top of the web view.
        WebViewItem item = WebViewItemFactory.getDefaultFactory().createItemWithName(file.getName(), true);
        load(item, file);
        return item;
    }

    private static void load(WebViewItem item, File file) throws IOException {
        // item.load leaves the stream open, so it is closed here.
        InputStream in = new FileInputStream(file);
        try {
            item.load(in);
        } finally {
            in.close();
        }
    }
}
